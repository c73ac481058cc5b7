package examples;

import com.ibm.rational.rit.edi.EDITokenType;
import com.ibm.rational.rit.edi.EDITokeniser;
import com.ibm.rational.rit.edi.Element;
import com.ibm.rational.rit.edi.Segment;
import com.ibm.rational.rit.edi.SegmentParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the caller of the EDI segment parser: tokenises an EDIFACT string given on the command line
 * and prints the segments that SegmentParser builds from the tokens.
 * Usage: EdiExample "UNA:+.? 'UNH+1+ORDERS:D:96A'BGM+220+X1'"
 */
public class EdiExample {

	public static void main(String[] args) throws Exception {
		SegmentParser parser = new SegmentParser(new StringTokeniser(args[0]), "UTF-8");
		while (parser.hasNext()) {
			Segment segment = parser.next();
			StringBuilder line = new StringBuilder(segment.getName());
			for (Element element : segment) {
				line.append(" |");
				if (element.hasId()) {
					line.append(element.getId()).append('=');
				}
				for (int i = 0; i < element.components(); i++) {
					line.append(i == 0 ? "" : ":").append(element.get(i));
				}
			}
			System.out.println(line);
		}
	}

	/**
	 * A tokeniser over an EDIFACT string. A leading UNA segment sets the delimiters and gives one
	 * delimiter token each; data elements give ELEMENT tokens, and a composite gives COMPOSITE tokens
	 * closed by an ELEMENT token for its last component. The release character escapes the next
	 * character, and a line break after a segment gives a LINE_BREAK token.
	 */
	public static class StringTokeniser implements EDITokeniser {

		private static final EDITokenType[] UNA_ORDER = { EDITokenType.COMPOSITE_DELIMITER,
				EDITokenType.ELEMENT_DELIMITER, EDITokenType.DECIMAL_MARK, EDITokenType.RELEASE_CHARACTER,
				EDITokenType.REPEAT_DELIMITER, EDITokenType.SEGMENT_DELIMITER };

		private final List<EDITokenType> types = new ArrayList<EDITokenType>();
		private final List<String> values = new ArrayList<String>();
		private int position = -1;

		public StringTokeniser(String text) {
			String delimiters = ":+.? '";
			int start = 0;
			if (text.startsWith("UNA")) {
				delimiters = text.substring(3, 9);
				token(EDITokenType.SEGMENT, "UNA");
				for (int i = 0; i < UNA_ORDER.length; i++) {
					token(UNA_ORDER[i], delimiters.substring(i, i + 1));
				}
				start = 9;
			}
			char composite = delimiters.charAt(0), element = delimiters.charAt(1), release = delimiters.charAt(3),
					segment = delimiters.charAt(5);
			List<String> parts = new ArrayList<String>();
			StringBuilder current = new StringBuilder();
			boolean atSegmentStart = true;
			for (int i = start; i < text.length(); i++) {
				char c = text.charAt(i);
				if (c == release && i + 1 < text.length()) {
					current.append(text.charAt(++i));
				} else if (c == composite) {
					parts.add(current.toString());
					current.setLength(0);
				} else if (c == element || c == segment) {
					if (atSegmentStart) {
						token(EDITokenType.SEGMENT, current.toString());
					} else {
						for (String part : parts) {
							token(EDITokenType.COMPOSITE, part);
						}
						token(EDITokenType.ELEMENT, current.toString());
					}
					parts.clear();
					current.setLength(0);
					atSegmentStart = c == segment;
				} else if (c == '\n') {
					token(EDITokenType.LINE_BREAK, "\n");
				} else if (c != '\r') {
					current.append(c);
				}
			}
		}

		private void token(EDITokenType type, String value) {
			types.add(type);
			values.add(value);
		}

		public boolean hasNext() {
			return position + 1 < types.size();
		}

		public EDITokenType next() {
			return types.get(++position);
		}

		public EDITokenType getType() {
			return types.get(position);
		}

		public byte asByte() {
			return asBytes()[0];
		}

		public byte[] asBytes() {
			return values.get(position).getBytes(StandardCharsets.UTF_8);
		}

		public int asBytes(byte[] out, int offset) {
			byte[] bytes = asBytes();
			System.arraycopy(bytes, 0, out, offset, bytes.length);
			return bytes.length;
		}
	}
}
