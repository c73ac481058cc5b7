/*
 * HTTP transport for the extractor: GET returns a string the extractor parses as JSON, DELETE
 * returns nothing.
 */
package com.ibm.rational.rit.apm.tivoli.rest;

import com.talnoro.ghTester.resources.perfprofile.HttpClientException;

import java.io.IOException;

public interface TivoliHttpClient {

	String get(String path) throws IOException, HttpClientException;
	void delete(String path) throws IOException, HttpClientException;
	
}
