/*
 * Collects what a JAST document declares and converts XML names to Java names and back. Element
 * and attribute tokens are turned into class and field identifiers; each conversion is cached and
 * also recorded in reverse, so toNameToken can give back the original token. Namespace identifiers
 * are bound to packages, and addDomain registers domains that turn a bound package into an http
 * namespace URI. That URI is built only at binding time, so a domain must be added before the
 * namespaces it should cover. The URI is stored in the document property map under the namespace
 * identifier. processEntities then feeds the DTDs named by the "system" and "grammar" properties
 * into a Lexicon.
 */
package uk.ac.lanmevex.jast;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.ac.lanmevex.jast.valid.DTDReader;

/**
 * The metadata class represents and accumulates the metadata that is collected when
 * a JAST file is being processed. It holds document properties, the bindings between
 * namespaces and Java packages, and the conversions between XML name tokens and
 * Java class and field identifiers.
 */

public class Metadata {
	/**
	 * Element and attribute tokens map to class and field identifiers. nameTokenMap holds the
	 * reverse of both conversions, together with names resolved by toNameToken.
	 */
	private Map<String,String> javaClassMap = new HashMap<String,String>();
	private Map<String,String> javaFieldMap = new HashMap<String,String>();
	private Map<String,String> nameTokenMap = new HashMap<String,String>();
	/**
	 * javaPackageMap maps a namespace id to its package. javaDomainMap is keyed by a domain's
	 * reversed parts, such as "org.example", and holds the domain itself.
	 */
	private Map<String,String> javaPackageMap = new HashMap<String,String>();
	private Map<String,String> javaDomainMap = new HashMap<String,String>();
	/**
	 * Holds the document properties and also the namespace URIs, keyed by namespace id.
	 */
	private Map<String,String> propertyMap = new HashMap<String,String>();
	
	/**
	 * Creates a new <code>Metadata</code> object with the default properties
	 * version "1.0" and encoding "UTF-8".
	 */

	public Metadata() {
		// Later setProperty calls may replace these defaults.
		setProperty("version","1.0");
		setProperty("encoding","UTF-8");
	}
	
	/**
	 * Returns the property identifiers.
	 * You can use them with the <code>getProperty</code> method
	 * to retrieve the property values.
	 * @return A possibly empty <code>Set(String)</code>.
	 */

	public Set<String> getProperties() {
		// The returned set is a live view of the map's keys. It also contains namespace ids once
		// their URIs have been created.
		return propertyMap.keySet();
	}
	
	/**
	 * Returns a property associated with an instance of the <code>Metadata</code> class.
	 * In the case where no property exists, this method returns <code>null</code>.
	 * @param identifier A property identifier (e.g. "version");
	 * @return A property value.
	 */

	public String getProperty(String identifier) {
		return propertyMap.get(identifier);
	}
	
	/**
	 * Sets a property value associated with a property key represented
	 * by a <code>String</code> object. If the property already exists then
	 * it is replaced with the new property value.
	 * @param identifier A property identifier (e.g. "description");
	 * @param value The property value as a <code>String</code>.
	 */

	public void setProperty(String identifier, String value) {
		propertyMap.put(identifier,value);
	}
	
	// ************************************************************************
	// ************************************************************************
	// *****                   N A M E   C O N V E R S I O N                  *****
	// ************************************************************************
	// ************************************************************************
	
	/**
	 * Converts a name token to a Java identifier. Characters other than digits that cannot
	 * start a Unicode identifier are dropped, and the character following a dropped one is
	 * converted to uppercase. The first character is converted to uppercase for
	 * types and to lowercase otherwise.
	 */
	
	private String toJavaIdentifier(String nameToken, boolean isType) {
		boolean isCapital = isType;
		StringBuilder buffer = new StringBuilder();
		// The loop advances by code point, so supplementary characters are handled as one unit.
		for (int i = 0, n = nameToken.length(); i < n; ) {
			final int codePoint = nameToken.codePointAt(i);
			// Digits are kept even though they cannot start an identifier.
			if (Character.isUnicodeIdentifierStart(codePoint) || Character.isDigit(codePoint)) {
				if (isCapital) {
					buffer.appendCodePoint(Character.toUpperCase(codePoint));
				} else if (i == 0) {
					buffer.appendCodePoint(Character.toLowerCase(codePoint));
				} else {
					buffer.appendCodePoint(codePoint);
				}
				// Only the character right after a separator is forced to uppercase; the rest keep
				// their case. "my-element" as a type becomes "MyElement", and "XMLNode" stays
				// "XMLNode".
				isCapital = false;
			} else {
				isCapital = true;
			}
			i += Character.charCount(codePoint);
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the set of element names that have been converted to Java
	 * class identifiers.
	 * @return The element names encountered inside the JAST document.
	 */

	public Set<String> getElementNames() {
		return javaClassMap.keySet();
	}
	
	/**
	 * Returns the set of attribute names that have been converted to Java
	 * field identifiers.
	 * @return The attribute names encountered inside the JAST document.
	 */

	public Set<String> getAttributeNames() {
		return javaFieldMap.keySet();
	}
	
	/**
	 * Converts a name token to a Java class identifier. If
	 * the token contains a ":" separator, the part before it is the
	 * namespace prefix; the class identifier is qualified by the package
	 * bound to that namespace (or to "xmlns" if there is no prefix), if any.
	 * @param nameToken The found element name token.
	 * @return The matching Java class identifier.
	 */

	public String toJavaClassID(String nameToken) {
		String classID = javaClassMap.get(nameToken);
		if (classID == null) {
			// An unprefixed token uses the default namespace "xmlns".
			String prefix = "xmlns";
			String symbol = nameToken;
			int index = nameToken.indexOf(':');
			if (index != -1) {
				// With xmlns:svg bound to org.example.svg, "svg:circle" becomes
				// "org.example.svg.Circle". If nothing is bound to the prefix, it becomes just
				// "Circle".
				prefix = "xmlns:" + nameToken.substring(0,index);
				symbol = nameToken.substring(index+1);
			}
			final String packageID = javaPackageMap.get(prefix);
			if (packageID == null) {   // no package bound to this namespace
				classID = toJavaIdentifier(symbol,true);
			} else {
				classID = packageID + "." + toJavaIdentifier(symbol,true);
			}
			// The reverse entry lets toNameToken return the exact original token. If two tokens
			// convert to the same identifier, the later one overwrites the reverse entry.
			javaClassMap.put(nameToken,classID);
			nameTokenMap.put(classID,nameToken);
		}
		return classID;
	}
	
	/**
	 * Converts an attribute token to a Java field identifier. If
	 * the token contains a ":" separator that character is used
	 * to separate the namespace identifier from the name token. The
	 * namespace identifier is not used when this method returns
	 * its result.
	 * @param nameToken The found attribute name token.
	 * @return The matching Java field identifier.
	 */

	public String toJavaFieldID(String nameToken) {
		String fieldID = javaFieldMap.get(nameToken);
		if (fieldID == null) {
			int index = nameToken.indexOf(':');
			if (index != -1) {
				// The prefix is dropped entirely: "xlink:href" becomes "href". Attributes that
				// differ only in prefix share a field id.
				String symbol = nameToken.substring(index+1);
				fieldID = toJavaIdentifier(symbol,false);
			} else {
				fieldID = toJavaIdentifier(nameToken,false);
			}
			javaFieldMap.put(nameToken,fieldID);
			nameTokenMap.put(fieldID,nameToken);
		}
		return fieldID;
	}
	
	/**
	 * Returns the name token originating a named Java class or field. If no
	 * token has been recorded, a qualified name is converted using the namespace
	 * prefix bound to its package, and an unqualified name is returned as it is.
	 * @param javaName The Java class or field name being converted to a name token.
	 * @return The matching name token; the method never returns null.
	 */

	public String toNameToken(String javaName) {
		String nameToken = nameTokenMap.get(javaName);
		if (nameToken == null) {
			// The part before the last dot is treated as the package.
			int index = javaName.lastIndexOf('.');
			if (index != -1) {
				String packageID = javaName.substring(0,index);
				String prefix = getNamespacePrefix(packageID);
				if (prefix != null) {
					// The prefix already ends in ':', or is empty for the default namespace.
					// "org.example.svg.Circle" therefore gives "svg:Circle"; the simple name is
					// not converted back to the token's case.
					nameToken = prefix + javaName.substring(index+1);
					nameTokenMap.put(javaName,nameToken);
				} else {
					nameToken = javaName.substring(index+1);
					nameTokenMap.put(javaName,nameToken);
				}
			} else {
				// Unqualified names are returned as they are and are not cached.
				nameToken = javaName;
			}
		}
		return nameToken;
	}
	
	private String getNamespacePrefix(String packageID) {
		// This is a linear search. If several namespaces are bound to the same package, the first
		// one met in HashMap order wins.
		Iterator<String> namespaces = javaPackageMap.keySet().iterator();
		while (namespaces.hasNext()) {
			String namespace = namespaces.next();
			String testPackageID = javaPackageMap.get(namespace);
			if (testPackageID.equals(packageID)) {
				if (namespace.equals("xmlns")) {
					return "";
				} else {
					int index = namespace.indexOf(':');
					// "xmlns:svg" yields "svg:".
					return namespace.substring(index+1) + ':';
				}
			}
		}
		return null;
	}
	
	// ************************************************************************
	// ************************************************************************
	// *****                   N A M E   S P A C E S                        *****
	// ************************************************************************
	// ************************************************************************
	
	/**
	 * Records a domain name declaration that is used to create name space URIs.
	 * The domain's parts are reversed to form a package prefix (e.g. the domain
	 * example.org gives the prefix org.example); packages bound to namespaces
	 * that start with this prefix get a URI beginning with "http://" and the domain.
	 * @param domain The domain name.
	 */

	public void addDomain(String domain) {
		checkDomainName(domain);
		// "example.org" splits into [example, org], which reverses to the prefix "org.example".
		// The list returned by Arrays.asList supports the in-place reversal.
		List<String> parts = Arrays.asList(domain.split("\\."));
		Collections.reverse(parts);
		final String prefix = String.join(".",parts);
		// A later domain with the same reversed prefix replaces the earlier one.
		javaDomainMap.put(prefix,domain);
	}
	
	/**
	 * Records a namespace declaration that has been found inside the AST file.
	 * These names appear either as prefixes or else the text "xmlns".
	 * @param namespace The name space identifier.
	 * @param packageName The text that represents the package associated with the name space.
	 * @throws SyntaxError
	 */

	public void bindNamespace(String namespace, String packageName) throws SyntaxError {
		checkNamespaceID(namespace);
		checkDomainName(packageName);
		// Both names are validated before anything is stored, so a SyntaxError leaves the maps
		// unchanged. Rebinding a namespace replaces its package.
		javaPackageMap.put(namespace,packageName);
		// The URI is built only here, so domains added afterwards are not applied to this
		// namespace.
		createNamespaceURI(namespace);
	}
	
	private String createNamespaceURI(String namespace) {
		String packageName = javaPackageMap.get(namespace);
		String uri = null;
		for (String prefix : javaDomainMap.keySet()) {
			if (packageName.equals(prefix) || packageName.startsWith(prefix + ".")) {
				String rest = packageName.substring(prefix.length());
				String domain = javaDomainMap.get(prefix);
				uri = "http://" + domain + rest.replace('.','/');
				propertyMap.put(namespace,uri);
			}
		}
		return uri;
	}
	
	private void checkNamespaceID(String namespace) throws SyntaxError {
		// Accepts "xmlns", or "xmlns:" followed by any text.
		if (!namespace.equals("xmlns") && !namespace.startsWith("xmlns:")) {
			throw new SyntaxError("illegal namespace name: '" + namespace + "'.");
		}
	}
	
	private void checkDomainName(String domainName) throws SyntaxError {
		final int last = domainName.length() - 1;
		// The first character must be a lowercase letter, the last a letter or digit, and the ones
		// in between lowercase letters, digits, '.' or '-'. An empty name fails, and a
		// one-character name must be lowercase. "org.example" passes; "Org" and "org-" fail.
		boolean valid = last >= 0 &&
				Character.isLowerCase(domainName.charAt(0)) && 
				Character.isLetterOrDigit(domainName.charAt(last));
		char ch;
		for (int i = 1; valid && i < last; i++) {
			ch = domainName.charAt(i);
			valid = Character.isLowerCase(ch) || Character.isDigit(ch) || ch == '.' || ch == '-';
		}
		if (!valid) {
			throw new SyntaxError("illegal package or domain name: '" + domainName + "'.");
		}
	}
	
	/**
	 * Returns the collection of namespace names bound to the Metadata object.
	 * @return The names.
	 */

	public Set<String> getNamespaces() {
		return javaPackageMap.keySet();
	}
	
	/**
	 * Returns a package name given a namespace identifier.
	 * @param namespace A namespace name (normally something like xmlns:xslt or xmlns).
	 * @return Java package text; null if no such namespace has been bound.
	 */

	public String toJavaPackage(String namespace) {
		return javaPackageMap.get(namespace);
	}
	
	/**
	 * Returns the namespace URI associated with a namespace identifier.
	 * @param namespace A namespace name (normally something like xmlns:xslt or xmlns).
	 * @return The namespace URI; null if none has been created for the namespace.
	 */

	public String toNamespaceURI(String namespace) {
		// Namespace URIs live in the property map, so the namespace id serves as a property key.
		return getProperty(namespace);
	}
	
	// ************************************************************************
	// ************************************************************************
	// *****                   E N T I T Y   P A R S I N G                    *****
	// ************************************************************************
	// ************************************************************************
	
	/**
	 * Parses any declared DTD entities and adds these to the Lexicon. The external
	 * DTD named by the "system" property (a file or an http URL) is read first,
	 * then the internal DTD held in the "grammar" property.
	 * @param lexicon The grammar to which rules are added.
	 * @param encoding The encoding that will be used to decode files into streams.
	 * @throws IOException
	 * @throws SyntaxError
	 */
	
	public void processEntities(Lexicon lexicon, final String encoding) throws IOException, SyntaxError {
		DTDReader reader = null;
		final String fileOrURL = getProperty("system");
		if (fileOrURL != null) {
			// Any value beginning with "http" is read as a URL; anything else is read as a file
			// path.
			if (fileOrURL.startsWith("http")) {
				reader = new DTDReader(new URL(fileOrURL),lexicon,encoding);
			} else {
				reader = new DTDReader(new File(fileOrURL),lexicon,encoding);
			}
			// The finally block closes the external reader even when reading fails.
			try {
				reader.readGrammar();
			} finally {
				reader.close();
			}
		}
		// The internal DTD is read after the external one, so its rules reach the lexicon second.
		final String internal = getProperty("grammar");
		if (internal != null) {
			reader = new DTDReader(new StringReader(internal),lexicon,encoding);
			reader.readGrammar();
			reader.close();
		}
	}
}
