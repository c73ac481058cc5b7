/*
 * Fetches performance data from a Tivoli monitoring REST service and turns it into CSVData rows.
 * get resolves the identifier's provider, data source and data set names to ids by listing each
 * level in turn. It can then expand an "all" property list into every column id, rewrite filter
 * labels into enum values, and call getCSVData. getCSVData sends one items query tagged with a
 * millisecond reference id, maps each JSON item to a row of requested properties, deletes the
 * server-side items for that id, and unless told not to, turns the timestamp column into minutes
 * until the next row. All HTTP goes through the injected TivoliHttpClient, and every URL is built
 * on the base URL extended with the REST root.
 */
package com.ibm.rational.rit.apm.tivoli.rest;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talnoro.ghTester.resources.perfprofile.APMExtractor;
import com.talnoro.ghTester.resources.perfprofile.HttpClientException;
import com.talnoro.ghTester.resources.perfprofile.ProcessingException;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataIdentifier;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataSet;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliDataSource;
import com.ibm.rational.rit.apm.tivoli.resources.TivoliProvider;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.Period;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class TivoliAPMExtractor implements APMExtractor {

	private static final String SLASH = "/";

	private static final Logger logger = Logger.getLogger(TivoliAPMExtractor.class.getName());

	/**
	 * Appended after the caller's base URL; every request path below is concatenated directly onto
	 * it, so it keeps its trailing slash.
	 */
	private final static String REST_CALL_ROOT = "ibm/tivoli/rest/";

	/**
	 * Injected transport; each lookup, listing, query and delete below is one call on it.
	 */
	private final TivoliHttpClient client;

	private final String baseUrl;

	/**
	 * Mutable pair of id and value strings whose toString gives, for example, Value [id=A,
	 * value=5].
	 */
	public static class Value {
		public String id, value;

		Value(String id, String value) {
			this.id = id;
			this.value = value;
		}

		@Override
		public String toString() {
			return "Value [id=" + id + ", value=" + value + "]";
		}
	}

	public TivoliAPMExtractor(TivoliHttpClient client, String baseUrl) {
		this.client = client;
		// Guarantees exactly one slash between the base and the REST root: "x" and "x/" both
		// become "x/ibm/tivoli/rest/".
		if (baseUrl.endsWith(SLASH)) {
			this.baseUrl = baseUrl + REST_CALL_ROOT;
		} else {
			this.baseUrl = baseUrl + SLASH + REST_CALL_ROOT;
		}
		// Logs the constructor argument, which shadows the field, so the appended REST root is not
		// shown.
		logger.finest("constructed with base URL: " + baseUrl);
	}

	@Override
	public CSVData get(DataIdentifier identifier) throws IOException, HttpClientException, ProcessingException {

		// Other identifier types fall through to the ProcessingException at the end.
		if (identifier instanceof TivoliDataIdentifier) {

			TivoliDataIdentifier ident = (TivoliDataIdentifier) identifier;

			List<TivoliProvider> providers = getProviders();
			TivoliProvider provider = null;
			// Names match case-insensitively; this loop has no break, so when several providers
			// share a name the last one is used, while the two lookups below keep the first match.
			for (TivoliProvider providerValue : providers) {
				if (providerValue.getName() != null && providerValue.getName().equalsIgnoreCase(ident.getProviderName())) {
					provider = providerValue;
				}
			}
			// Each missing level stops the chain with a ProcessingException naming the requested
			// value, before any later request is made.
			if (provider == null) {
				throw new ProcessingException("Unable to find the requested data provider: " + ident.getProviderName());
			}

			// Listing is scoped by the provider id found above, and the data set listing by both
			// ids, so these lookups must run in this order.
			List<TivoliDataSource> dataSources = getDataSources(provider.getId());
			TivoliDataSource dataSource = null;
			for (TivoliDataSource value : dataSources) {
				if (value.getName() != null && value.getName().equalsIgnoreCase(ident.getDataSourceName())) {
					dataSource = value;
					break;
				}
			}
			if (dataSource == null) {
				throw new ProcessingException("Unable to find the requested data source: " + ident.getDataSourceName());
			}

			List<TivoliDataSet> dataSets = getDatasets(provider.getId(), dataSource.getId());
			TivoliDataSet dataSet = null;
			for (TivoliDataSet value : dataSets) {
				if (value.getName() != null && value.getName().equalsIgnoreCase(ident.getDataSetName())) {
					dataSet = value;
					break;
				}
			}
			if (dataSet == null) {
				throw new ProcessingException("Unable to find the requested data set: " + ident.getDataSetName());
			}

			// Only a list that is exactly ["all"] is expanded; getAllPropertyNames edits the
			// identifier's own list in place, so the expanded names also become the CSV headers
			// and the row filter.
			if (ident.getProperties().size() == 1 && "all".equals(ident.getProperties().get(0))) {
				logger.finest("User requested 'all' columns, getting list of all column names");
				getAllPropertyNames(provider.getId(), dataSource.getId(), dataSet.getId(), ident.getProperties());
			}

			// Must run before getCSVData: it swaps filter labels for enum values, which
			// buildFilter then writes into the condition string.
			preProcessFilters(provider.getId(), dataSource.getId(), dataSet.getId(), ident.getFilters());

			CSVData data = getCSVData(ident, provider, dataSource, dataSet);

			return data;
		}

		throw new ProcessingException("Only supports TivoliDataIdentifier");
	}

	public int getRestVersion() throws IOException, HttpClientException {
		// Returns 0 when the version call gives a blank body; otherwise reads
		// restVersion.cdm:MajorVersion from the JSON.
		String result = client.get(baseUrl + "version/");
		int restVersion = 0;
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode versionArray = root.get("restVersion");
			JsonNode majorVersion = versionArray.get("cdm:MajorVersion");
			String version = majorVersion.toString();
			if (version != null) {
				restVersion = Integer.parseInt(version);
			}
		}
		return restVersion;
	}

	public List<TivoliProvider> getProviders() throws IOException, HttpClientException {
		
		// Each entry in the items array becomes a provider from its id and label; entries without
		// a textual id are skipped, and a blank body or missing items array yields an empty list,
		// never null.
		String result = client.get(baseUrl + "providers/");
		List<TivoliProvider> providerIds = new LinkedList<>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode node = elements.next();
					String id = node.path("id").textValue();
					String label = node.path("label").textValue();
					if (id != null) {
						providerIds.add(new TivoliProvider(id, label));
					}

				}
				return providerIds;
			} else {
				return providerIds;
			}
		}
		return providerIds;
	}

	public List<TivoliDataSource> getDataSources(String providerId) throws IOException, HttpClientException {
		
		// Same parsing as getProviders, for the data sources under one provider.
		String result = client.get(baseUrl + "providers/" + providerId + "/datasources");
		List<TivoliDataSource> datasourceIds = new LinkedList<>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode node = elements.next();
					String id = node.path("id").textValue();
					String label = node.path("label").textValue();
					if (id != null) {
						datasourceIds.add(new TivoliDataSource(id, label));
					}

				}
				return datasourceIds;
			} else {
				return datasourceIds;
			}
		}
		return datasourceIds;
	}

	public List<TivoliDataSet> getDatasets(String providerId, String dataSourceId) throws IOException, HttpClientException {
		// Same parsing again, one level down under a provider and data source.
		String result = client.get(baseUrl + "providers/" + providerId + "/datasources/" + dataSourceId + "/datasets");

		List<TivoliDataSet> datasetIds = new LinkedList<>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode node = elements.next();
					String id = node.path("id").textValue();
					String label = node.path("label").textValue();
					if (id != null) {
						datasetIds.add(new TivoliDataSet(id, label));
					}
				}
				return datasetIds;
			} else {
				return datasetIds;
			}
		}
		return datasetIds;
	}

	public List<String> getAgents(String providerId, String dataSourceId, String datasetId) throws IOException, HttpClientException {

		// Queries the msys data set for the ORIGINNODE property across all source tokens and
		// collects every textual property value from each item, in response order and with
		// duplicates kept.
		String result = client.get(baseUrl + "providers/" + providerId + "/datasources/" + dataSourceId + "/datasets/msys/items?properties=all&param_SourceToken=*&properties=ORIGINNODE");
		List<String> availableAgents = new ArrayList<String>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode node = elements.next();
					JsonNode propertiesArray = node.path("properties");
					if (propertiesArray != null) {
						Iterator<JsonNode> propertiesElements = propertiesArray.elements();
						while (propertiesElements.hasNext()) {
							JsonNode node1 = propertiesElements.next();
							String id = node1.path("value").textValue();
							if (id != null) {
								availableAgents.add(id);
							}
						}
					}
				}
				return availableAgents;
			} else {
				return availableAgents;
			}
		}
		return availableAgents;
	}

	public List<String> getGroups(String providerId, String dataSourceId, String dataSetId) throws IOException, HttpClientException {

		// Reads the metadata of the GRP_LVL column and returns the label of each possible filter
		// value; a missing filter or possibleValues path simply yields no elements.
		String result = client.get(baseUrl + "providers/" + providerId + "/datasources/" + dataSourceId + "/datasets/" + dataSetId + "/columns/GRP_LVL?metadata=true");
		List<String> availableGroups = new ArrayList<String>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode possibleValues = root.path("filter").path("possibleValues");
			Iterator<JsonNode> elements = possibleValues.elements();
			while (elements.hasNext()) {
				JsonNode itemNode = elements.next();
				String groupLabel = itemNode.path("label").textValue();
				availableGroups.add(groupLabel);
			}
			return availableGroups;
		}
		return availableGroups;
	}

	public List<String> getOperations(String providerId, String dataSourceId, String dataSetId, String agentName) throws IOException, HttpClientException {

		// Asks only for the AGG_NAME property of the items for one agent and returns each textual
		// value in response order.
		String result = client.get(baseUrl + "providers/" + providerId + "/datasources/" + dataSourceId + "/datasets/" + dataSetId + "/items?param_SourceToken=" + agentName + "&properties=AGG_NAME");
		List<String> availableOperations = new ArrayList<String>();
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode node = elements.next();
					JsonNode propertiesArray = node.path("properties");
					if (propertiesArray != null) {
						Iterator<JsonNode> propertiesElements = propertiesArray.elements();
						while (propertiesElements.hasNext()) {
							JsonNode node1 = propertiesElements.next();
							String operation = node1.path("value").textValue();
							if (operation != null) {
								availableOperations.add(operation);
							}
						}
					}
				}
				return availableOperations;
			} else {
				return availableOperations;
			}
		}
		return availableOperations;
	}

	private void preProcessFilters(String providerId, String dataSourceId, String dataSetId, List<TivoliDataIdentifier.Filter> filters) throws IOException, HttpClientException {

		logger.finest("Checking for enum values to convert");
		// Issues one metadata request per non-null filter, using the filter's property as the
		// column name.
		for (TivoliDataIdentifier.Filter filter : filters) {
			if (filter == null) {
				continue;
			}
			String columnName = filter.property;

			StringBuilder builder = new StringBuilder();
			builder.append(baseUrl);
			builder.append("providers/");
			builder.append(providerId);
			builder.append("/datasources/");
			builder.append(dataSourceId);
			builder.append("/datasets/");
			builder.append(dataSetId);
			builder.append("/columns/");
			builder.append(columnName);
			builder.append("?metadata=true");

			String dataURL = builder.toString();

			String result = client.get(dataURL);

			if (!StringUtils.isBlank(result)) {
				ObjectMapper mapper = new ObjectMapper();
				JsonNode root = mapper.readValue(result, JsonNode.class);
				JsonNode possibleValues = root.path("filter").path("possibleValues");
				Iterator<JsonNode> elements = possibleValues.elements();
				// The first possible value whose label equals the filter value exactly
				// (case-sensitive) replaces it with its stored value, e.g. label "Critical" with
				// value 5 turns the filter value into "5"; with no match the value stays as
				// entered.
				while (elements.hasNext()) {
					JsonNode itemNode = elements.next();
					String enumLabel = itemNode.path("label").textValue();
					String enumValue = itemNode.path("value").asText();
					if (enumLabel != null && enumLabel.equals(filter.value)) {
						// substitute user readable value with just a value
						filter.value = enumValue;
						break;
					}
				}
			}
		}
	}

	/**
	 * Replaces the "all" entry with every column id of the data set in response order, so ["all"]
	 * becomes e.g. ["A","B","C"]; a blank body or empty items leaves "all" in place.
	 */
	private void getAllPropertyNames(String providerId, String dataSourceId, String dataSetId, List<String> properties) throws IOException, HttpClientException {

		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("providers/");
		builder.append(providerId);
		builder.append("/datasources/");
		builder.append(dataSourceId);
		builder.append("/datasets/");
		builder.append(dataSetId);
		builder.append("/columns");

		String dataURL = builder.toString();

		String result = client.get(dataURL);
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.path("items");
			Iterator<JsonNode> elements = itemArray.elements();
			while (elements.hasNext()) {
				JsonNode itemNode = elements.next();
				String value = itemNode.path("id").asText();
				if (value != null) {
					// Removes the placeholder once, just before the first real id is added.
					if (properties.contains("all")) {
						properties.remove("all");
					}
					properties.add(value);
				}
			}
		}
	}

	CSVData getCSVData(TivoliDataIdentifier ident, TivoliProvider provider, TivoliDataSource dataSource, TivoliDataSet dataSet)
			throws IOException, HttpClientException {

		// Query shape:
		// .../items?param_SourceToken=<agent>&param_Time=...&properties=a,b&param_refId=<millis>&condition=(...),
		// with the time and condition parts coming from getTimeParameter and buildFilter.
		StringBuilder builder = new StringBuilder();
		builder.append(baseUrl);
		builder.append("providers/");
		builder.append(provider.getId());
		builder.append("/datasources/");
		builder.append(dataSource.getId());
		builder.append("/datasets/");
		builder.append(dataSet.getId());
		builder.append("/items?param_SourceToken=");
		builder.append(ident.getAgentName()); // agent name
		builder.append(getTimeParameter(ident)); // Create the time
													// parameters from the
													// filled in
													// parameters
		builder.append("&properties=");
		builder.append(commaSeparate(ident.getProperties())); // The
																// properties
																// list
																// from the
																// identifier
		long timestamp = System.currentTimeMillis();
		// The same millisecond timestamp tags this query and is reused in the delete below, so
		// only the server-side items of this query are removed.
		builder.append("&param_refId="); // The reference ID
		builder.append(timestamp);

		builder.append(buildFilter(ident.getFilters()));

		String dataURL = builder.toString();

		// Execute the REST call.
		String result = client.get(dataURL);

		// Build the result CSVData with the values from the JSON
		CSVData data = new CSVData();
		// Headers follow the requested property order, even for properties absent from the
		// response.
		for (String header : ident.getProperties()) {
			data.header.add(header);
		}
		if (!StringUtils.isBlank(result)) {
			ObjectMapper mapper = new ObjectMapper();
			JsonNode root = mapper.readValue(result, JsonNode.class);
			JsonNode itemArray = root.get("items");
			if (itemArray != null) {
				Iterator<JsonNode> elements = itemArray.elements();
				while (elements.hasNext()) {
					JsonNode itemNode = elements.next();
					JsonNode properties = itemNode.path("properties");
					if (properties != null) {
						// Each item becomes one row map holding only the requested ids; a
						// requested id missing from the item is simply absent from the map, and
						// asText turns non-text values into strings.
						Map<String, String> rowData = new HashMap<String, String>();
						Iterator<JsonNode> it = properties.elements();
						while (it.hasNext()) {
							JsonNode propertyNode = it.next();
							String id = propertyNode.path("id").textValue();
							String value = propertyNode.path("value").asText();
							if (id != null) {
								// Only add if the id is a property the user wants
								if (ident.getProperties().contains(id)) {
									rowData.put(id, value);
								}
							}
						}
						data.rows.add(rowData);
					}
				}
			}
		}

		// delete items associated with the current query
		StringBuilder deleteURLBuilder = new StringBuilder();
		// The delete mirrors the query without the items segment, time or condition, and runs only
		// after the response is parsed, so an exception while parsing skips it.
		deleteURLBuilder.append(baseUrl);
		deleteURLBuilder.append("providers/");
		deleteURLBuilder.append(provider.getId());
		deleteURLBuilder.append("/datasources/");
		deleteURLBuilder.append(dataSource.getId());
		deleteURLBuilder.append("/datasets/");
		deleteURLBuilder.append(dataSet.getId());
		deleteURLBuilder.append("?param_SourceToken=");
		deleteURLBuilder.append(ident.getAgentName());
		deleteURLBuilder.append("&properties=");
		deleteURLBuilder.append(commaSeparate(ident.getProperties()));
		deleteURLBuilder.append("&param_refId=");
		deleteURLBuilder.append(timestamp);
		String deleteUrl = deleteURLBuilder.toString();
		client.delete(deleteUrl);

		if (!ident.ignoreTimestampColumn) {
			// Walk through the CSV data and modify the rows to calculate the
			// time difference between this row and the next
			for (int k = 0; k < data.rows.size() - 1; k++) {

				Map<String, String> row = data.rows.get(k);
				Map<String, String> nextrow = data.rows.get(k + 1);

				// Get the timestamp column of this row
				for (String key : row.keySet()) {
					if (key.toUpperCase().equals(ident.getTimestampColumn())) {
						// Calculate the duration and add as the value.
						String thisRowsTime = row.get(key);
						String nextRowsTime = nextrow.get(key);
						// If the next row lacks the column, this row keeps its raw time.
						String duration = nextRowsTime == null ? thisRowsTime : createDuration(thisRowsTime, nextRowsTime);
						row.put(key, duration);
					}
				}
			}

			// Need to ditch the last row, no diff with the one after it
			if (data.rows.size() <= 1) {
				data.rows.clear();
			} else {
				data.rows.remove(data.rows.size() - 1);
			}
		}

		return data;
	}

	/**
	 * Calculate the number of minutes between two ISO timestamps
	 *
	 * @return the minutes as a string, or the first value if it cannot be
	 *         calculated or is negative
	 */
	public String createDuration(String thisRowsTime, String nextRowsTime) {
		// Parses yyyy-MM-dd'T'HH:mm:ss timestamps; any other text makes the method return
		// thisRowsTime unchanged.
		DateTimeFormatter formatter = ISODateTimeFormat.dateHourMinuteSecond();
		DateTime thisDateTime;
		try {
			thisDateTime = formatter.parseDateTime(thisRowsTime);
		} catch (IllegalArgumentException e) {
			logger.finest("Failed to parse date value: " + thisRowsTime + ". Using original value");
			return thisRowsTime;
		}
		DateTime nextDateTime;
		try {
			nextDateTime = formatter.parseDateTime(nextRowsTime);
		} catch (IllegalArgumentException e) {
			logger.finest("Failed to parse date value: " + nextRowsTime + ". Using original value");
			return thisRowsTime;
		}
		// Whole minutes are truncated, so 10:00:00 to 10:07:30 gives "7"; a later-to-earlier pair
		// gives a negative count, and the raw time is returned instead.
		Period p = new Period(thisDateTime, nextDateTime);
		Minutes standardMinutes = p.toStandardMinutes();
		int minutes = standardMinutes.getMinutes();

		if (minutes < 0) {
			return thisRowsTime;
		}
		return String.valueOf(minutes);
	}

	/**
	 * Create the time parameters as required by the call
	 *
	 * @return the string for the time parameter
	 */
	public String getTimeParameter(TivoliDataIdentifier ident) {

		StringBuilder builder = new StringBuilder();
		builder.append("&param_Time=");
		// A set period is sent as is; otherwise the range is sent as from--to, e.g.
		// &param_Time=A--B.
		if (ident.getPeriod()!=null) {
			builder.append(ident.getPeriod());
		} else {
			builder.append(ident.getFromTime());
			builder.append("--");
			builder.append(ident.getToTime());
		}
		return builder.toString();
	}

	/**
	 * Build the extra filter parameter at the end of the call. "&condition=(("
	 * + context_param + " " + operator + " " + qout + value + qout +
	 * ") and (<nextset here>"
	 *
	 * @return the string for the filter parameter or an empty string if no filter set.
	 */
	public String buildFilter(List<TivoliDataIdentifier.Filter> filters) {

		if (filters == null || filters.isEmpty()) {
			return "";
		}

		// Filters missing a property, operator or value are dropped without notice; if none remain
		// no condition is added.
		List<TivoliDataIdentifier.Filter> toProcess = new ArrayList<TivoliDataIdentifier.Filter>();
		for (TivoliDataIdentifier.Filter filter : filters) {
			if(filter==null) {
				continue;
			}
			if(filter.property==null || filter.operator==null || filter.value==null) {
				continue;
			}
			
			toProcess.add(filter);
		}
		
		if(toProcess.isEmpty()) {
			return "";
		}
		
		logger.finest("building filter list from: " + toProcess);
			// Example: (CPU, >, 80) and (HOST, =, web1) give &condition=((CPU > 80) and (HOST =
			// 'web1')); values that parse as a double go unquoted, others in single quotes.
			StringBuilder builder = new StringBuilder();
			builder.append("&condition=(");
			for (TivoliDataIdentifier.Filter filter : toProcess) {
				boolean isNumeric = isNumeric(filter.value);

				builder.append("(");
				builder.append(filter.property);
				builder.append(" ");
				builder.append(filter.operator);
				builder.append(" ");
				if (!isNumeric) {
					builder.append("'");
				}
				builder.append(filter.value);
				if (!isNumeric) {
					builder.append("'");
				}
				builder.append(") and ");

			}
			// Trim off the trailing "and "
			builder.delete(builder.length() - " and ".length(), builder.length());
			// Closes the parenthesis opened with &condition=(; the removal above keeps the last
			// filter's own closing parenthesis.
			builder.append(")");
			String result = builder.toString();
			return result;
	}

	/**
	 * Anything Double.parseDouble accepts counts as numeric, such as "80", "-1.5" or "1e3".
	 */
	private boolean isNumeric(String value) {
		try {
			Double.parseDouble(value);
			return true;
		} catch (NumberFormatException e) {
		}

		return false;
	}

	/**
	 * Comma separate the list into a string
	 *
	 * @return the comma separated items of the list
	 */
	public String commaSeparate(List<String> properties) {
		// Null or empty input gives an empty string, which also keeps deleteCharAt away from an
		// empty builder; ["A","B"] gives "A,B".
		if (properties == null || properties.isEmpty()) {
			return "";
		}

		StringBuilder builder = new StringBuilder();
		for (String property : properties) {
			builder.append(property);
			builder.append(",");
		}
		// get rid of the trailing comma
		builder.deleteCharAt(builder.length() - 1);
		return builder.toString();
	}

}
