/*
 * Reads AST node objects through reflection so a writer can walk them without knowing their
 * classes. The first time a runtime class is seen, registerFields sorts its fields by their public
 * mutators into properties (set-method), dependents (add-method) and an optional content field,
 * and caches all three results per class. Values are then fetched through public get-methods,
 * which are looked up once per class and property and reused. getObjectIndex keeps an
 * identity-based record of the nodes already visited, so shared or repeated nodes can be detected.
 * Every reflective failure is raised as a SemanticError, which is unchecked.
 */
package uk.ac.lanmevex.jast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A Marshaller instance is an adapter that can be used to access Java objects 
 * consistently in a uniform way that is independent of the marshalling strategy.
 * Marshalling is the process of reading the field values of a Java object in
 * order that the object can be written to an external destination (such as
 * a file or a socket). 
 */

public class Marshaller {
	/**
	 * Initialised from a Map implemented by an IdentityHashMap, this
	 * maps Java objects to their assigned node index (node identifier)
	 * during the serialisation processing to XML.
	 */
	private Map<Object,Integer> objectMap = new IdentityHashMap<Object,Integer>();
	
	/**
	 * The property map maps Java abstract syntax node classes to
	 * a list of property names. Only those classes that are
	 * actually involved in serialisation processing will be present
	 * in this map.
	 */
	private Map<Class<?>,List<String>> propertyMap = new HashMap<Class<?>,List<String>>();
	
	/**
	 * The dependent map maps Java abstract syntax node classes to
	 * a list of dependent names. These are not property names but
	 * rather names of fields whose element type has a matching add-method.
	 * Only those classes that are actually involved in serialisation 
	 * processing will be present in this map.
	 */
	private Map<Class<?>,List<String>> dependentMap = new HashMap<Class<?>,List<String>>();
	
	/**
	 * This Boolean-valued map records whether individual AST classes have
	 * content fields (i.e. a field named content with a setContent method).
	 * The map is used to short-circuit the process of looking for content 
	 * fields for those AST classes that are known in advance to have no 
	 * content field.
	 */
	private Map<Class<?>,Boolean> contentMap = new HashMap<Class<?>,Boolean>();
	
	/**
	 * This map-valued map records the accessor methods that have
	 * previously been looked up, so that later accesses need only
	 * a map lookup instead of a reflective search of the class.
	 */
	private Map<Class<?>,Map<String,Method>> methodMap = new HashMap<Class<?>,Map<String,Method>>();

	
	/**
	 * Returns the index previously assigned to an AST node. If the node has
	 * not been seen before, it is assigned the next free index and 0 is
	 * returned, signalling that the node is encountered for the first time.
	 * @param object The AST node whose index is being returned.
	 * @return The node's index, or 0 on the first call for this node.
	 */

	public int getObjectIndex(Object object) {
		// Keys are compared by identity, so two equal but distinct nodes get separate indices.
		if (objectMap.containsKey(object)) {
			return objectMap.get(object);
		} else {
			// The stored index is size+1, so 0 is never stored and can only mean "first visit".
			// For example, the first call for node A stores 1 and returns 0, the first call for B
			// stores 2 and returns 0, and a later call for A returns 1.
			objectMap.put(object,objectMap.size()+1);
			return 0;
		}
	}
	
	/**
	 * Returns a list of property names (that is, a list of names of fields
	 * that have a matching set-method). Any fields that have
	 * the name “content” are not considered to be properties but rather 
	 * hidden fields that have special XML semantics as their content is serialised
	 * without quotes.
	 * @param object The AST node whose properties are being retrieved.
	 * @return A list of property names.
	 */

	public List<String> getPropertyNames(Object object) {
		// The cache key is the runtime class, not the declared type. One registerFields call fills
		// the property, dependent and content maps together.
		final Class<?> type = object.getClass();
		if (!propertyMap.containsKey(type)) {
			registerFields(type);
		}
		// The cached list itself is returned, so a caller that modifies it changes every later
		// result for this class.
		return propertyMap.get(type);
	}
	
	/**
	 * Returns a list of dependent names (that is, a list of names of fields
	 * for whose type, or element type in the case of lists, sets and maps, the
	 * class has an add-method). Dependents are not written as named properties
	 * but as nodes belonging to the AST node.
	 * @param object The object whose dependent names are requested.
	 * @return A list of String-valued dependent names.
	 */

	public List<String> getDependentNames(Object object) {
		final Class<?> type = object.getClass();
		if (!dependentMap.containsKey(type)) {
			registerFields(type);
		}
		return dependentMap.get(type);
	}
	
	/**
	 * Returns a property value given the property name.
	 * @param object The Java object assumed to be an AST node.
	 * @param property The name of one of the properties retrievable from the property list.
	 * @return Can be null, if the property value is legitimately null.
	 */

	public Object getProperty(Object object, String property) {
		final Class<?> type = object.getClass();
		// getGetMethod either returns a method or throws, so method is non-null from here on.
		final Method method = getGetMethod(type,property);
		try {
			return method.invoke(object);
		} catch (InvocationTargetException ex) {
			// A getter that throws is reported with the message of its own exception, taken from
			// the wrapper's cause.
			semanticError("public get-method '" + method.getName() + "' failed in AST class '" + type.getName() + "': " + ex.getCause().getMessage() + ".");
		} catch (IllegalAccessException|IllegalArgumentException ex) {
			semanticError("public get-method '" + method.getName() + "' failed in AST class '" + type.getName() + "': " + ex.getMessage() + ".");
		}
		// semanticError always throws, so this return only satisfies the compiler.
		return null;
	}
	
	/**
	 * Returns a collection of dependent nodes. Although Marshaller refers
	 * to these as collections, the field may also hold a map (whose values are
	 * returned) or a single node (returned as a singleton list). A null field
	 * value yields an empty list.
	 * @param object The object whose dependents are requested.
	 * @param property The name of the dependent field.
	 * @return A collection of dependent nodes.
	 */

	public Collection<?> getDependents(Object object, String property) {
		final Class<?> type = object.getClass();
		final Method method = getGetMethod(type,property);
		try {
			// Collection is tested before Map, and anything else counts as a single node. A Map
			// field with two entries yields its two values, and a field holding one node yields a
			// one-element list.
			final Object result = method.invoke(object);
			if (result == null) {
				return Collections.emptyList();
			} else if (result instanceof Collection) {
				return (Collection<?>) result;
			} else if (result instanceof Map) {
				return ((Map<?,?>) result).values();
			} else {
				return Collections.singletonList(result);
			}
		} catch (InvocationTargetException ex) {
			semanticError("public get-method '" + method.getName() + "' failed in AST class '" + type.getName() + "': " + ex.getCause().getMessage() + ".");
		} catch (IllegalAccessException|IllegalArgumentException ex) {
			semanticError("public get-method '" + method.getName() + "' failed in AST class '" + type.getName() + "': " + ex.getMessage() + ".");
		}
		// This is never reached, because semanticError always throws.
		return null;
	}
	
	/**
	 * Returns the value of the content property. This determines
	 * the text that is serialised without any enclosing quotes.
	 * @param object The object whose content is requested.
	 * @return The value of the content property; null if no such value exists.
	 */

	public Object getContent(Object object) {
		final Class<?> type = object.getClass();
		// The class is expected to be registered already, through getPropertyNames or
		// getDependentNames, because only registerFields adds entries to contentMap.
		if (contentMap.get(type)) {
			final Method method = getContentMethod(type); 
			try {
				final Object content = method.invoke(object);
				// An empty string is treated the same as absent content. Values that are not
				// strings are returned unchanged.
				return (!"".equals(content)) ? content : null;   // don’t include empty strings
			} catch (InvocationTargetException ex) {
				semanticError("public get-method 'getContent' failed in AST class '" + type.getName() + "': " + ex.getCause().getMessage() + ".");
			} catch (IllegalAccessException|IllegalArgumentException ex) {
				semanticError("public get-method 'getContent' failed in AST class '" + type.getName() + "': " + ex.getMessage() + ".");
			}
		}
		return null;
	}
	
	// ****************************************************************************
	// ****************************************************************************
	// *****                   P R I V A T E   M E T H O D S                  *****
	// ****************************************************************************
	// ****************************************************************************
	
	/**
	 * Throws a SemanticError Error. Note that it is thrown not because the
	 * AST set has a problem but because the underlying Java class is not behaving 
	 * properly or because the field naming is not consistent. In other words,
	 * it diagnoses problems with the abstract syntax classes (getter, setter and
	 * visibility problems) and not with the parsing of the user-level grammar.
	 */

	private void semanticError(String message) throws SemanticError {
		// SemanticError extends Error, so callers need no throws clause or catch.
		throw new SemanticError(message);
	}
	
	/**
	 * Returns a list of public and private fields belonging to a class and
	 * all its super-classes. Fields that are transient or static are excluded from
	 * the list of results.
	 */

	private List<Field> getFields(Class<?> type) {
		final List<Field> fields = new ArrayList<Field>();
		// The walk stops before Object, so fields of Object itself are never collected.
		for (Class<?> search = type; search != Object.class; search = search.getSuperclass()) {
			final Field[] localFields = search.getDeclaredFields();
			// Each class's fields are collected backwards and the whole list is then reversed. For
			// B extends A, with A declaring a1,a2 and B declaring b1,b2, the loop gathers
			// b2,b1,a2,a1 and the reversal gives a1,a2,b1,b2. Each class keeps the order in which
			// getDeclaredFields reports its fields.
			for (int i = localFields.length; i > 0; i--) {
				final Field field = localFields[i-1];
				final int mod = field.getModifiers();
				if (!Modifier.isTransient(mod) && !Modifier.isStatic(mod)) {
					fields.add(field);
				}
			}
		}
		Collections.reverse(fields);  // so that fields are returned beginning with the ancestor classes
		return fields;
	}
	
	/**
	 * Iterates through the fields of an AST class and sorts them by their
	 * mutator methods. Fields whose type (or element type for lists, sets and
	 * maps) has a matching add-method are recorded as dependents; fields with a
	 * matching set-method are recorded as properties, except for a field named
	 * "content", which is recorded as the class's content field.
	 */

	private void registerFields(Class<?> type) throws SemanticError {
		List<String> fieldNames = new ArrayList<String>();
		List<String> collectionNames = new ArrayList<String>();
		boolean hasContent = false;
		for (Field field : getFields(type)) {
			final String fieldName = field.getName();
			Class<?> fieldType = field.getType();
			// For collections, the add-method is matched against the element type: the first type
			// argument of a List or Set, and the value type of a Map.
			if (List.class.isAssignableFrom(fieldType) || Set.class.isAssignableFrom(fieldType)) {
				fieldType = getGenericType(field,0);
			} else if (Map.class.isAssignableFrom(fieldType)) {
				fieldType = getGenericType(field,1);
			}
			// Only the simple name is used. A List<Statement> field therefore looks for
			// addStatement(Statement), and a plain Expression field looks for
			// addExpression(Expression); a match makes either one a dependent.
			final String typeName = fieldType.getSimpleName();
			final String typeStem = Character.toUpperCase(typeName.charAt(0)) + typeName.substring(1);
			try {
				// getMethod sees only public methods, inherited ones included, and the parameter
				// type must equal the field or element type exactly.
				type.getMethod("add" + typeStem,fieldType);  // note that the field type may be anything at all
				collectionNames.add(fieldName);  // it’s got the right mutator method name and is likely to be a part of a collection
			} catch (NoSuchMethodException ex) {
				// The setter is checked only when there is no add-method, so a field never counts
				// as both. Its name is built from the field name: field "name" of type String
				// needs setName(String).
				final String fieldStem = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);
				try {
					type.getMethod("set" + fieldStem,fieldType);
					// The content field stays out of the property list and is only recorded as a
					// flag.
					if (fieldName.equals("content")) {
						hasContent = true;      // the "content" property is recognised by its field name
					} else {
						fieldNames.add(fieldName);
					}
				} catch (NoSuchMethodException ex2) {   
					// do nothing in the case where no setter method exists
				}
			}
		}
		// Fields with neither mutator are left out of all three results. Registering a class again
		// replaces its entries.
		propertyMap.put(type,fieldNames);
		dependentMap.put(type,collectionNames);
		contentMap.put(type,hasContent);
	}
	
   /**
	* Returns the generic type of a collection such
	* as List<E> or Map<K,V> from a field object. Note that
	* the type returned will not be generic (i.e. no provision
	* is made for List<List<String>>). It will only ever
	* resolve to classes (both user-defined and from
	* the Java SDK) and not List<String> or List. The 
	* elemType (element type) integer-valued argument 
	* is 0 for a collection (first generic parameter)
	* and 1 for a map (the second generic parameter).
	*/
	
	private Class<?> getGenericType(Field field, int elemType) {
		// The field must be declared with concrete class type arguments, such as List<Node>,
		// because both casts accept nothing else.
		final ParameterizedType genType = (ParameterizedType) field.getGenericType();
		return (Class<?>) genType.getActualTypeArguments()[elemType];
	}
	
	/**
	 * Returns a getter method given the name of the class
	 * and the name of the field. The name of the method takes
	 * the form get + Field (uppercase first character) and it
	 * takes no arguments. This method throws a SemanticError
	 * if the method cannot be located within the class.
	 */

	private Method getGetMethod(Class<?> type, String property) throws SemanticError {
		// A cached method is reused. Entries are keyed by property name, not by method name.
		Method method = getMethodMap(type,property);
		if (method != null) {
			return method;
		}
		// Property "body" becomes "getBody". Only the first character is uppercased, and the rest
		// keeps its case.
		final String methodName = "get" + Character.toUpperCase(property.charAt(0)) + property.substring(1);
		try {
			// Only a public, parameterless method qualifies; it may be inherited.
			method = type.getMethod(methodName);
			putMethodMap(type,property,method);
			return method;
		} catch (NoSuchMethodException|SecurityException ex) {
			semanticError("AST class '" + type.getName() + "' has no public get-method named '" + methodName + "'.");
		}
		// This is never reached, because semanticError always throws.
		return null;
	}
	
	/**
	 * Returns the getContent method (special case see getGetMethod). This
	 * method throws a SemanticError if the getContent method cannot be
	 * located within the class.
	 */

	private Method getContentMethod(Class<?> type) {
		// The cache key "content" is shared with getGetMethod. A lookup of property "content"
		// there would also resolve to getContent, so the two entries agree.
		Method method = getMethodMap(type,"content");
		if (method != null) {
			return method;
		}
		try {
			method = type.getMethod("getContent");
			putMethodMap(type,"content",method);
			return method;
		} catch (NoSuchMethodException|SecurityException ex) {
			semanticError("AST class '" + type.getName() + "' has no public get-method named 'getContent'.");
		}
		return null;
	}
	
	/**
	 * Returns a method contained in the method map if it has already been
	 * calculated for a previous call, or null otherwise.
	 */

	private Method getMethodMap(Class<?> type, String property) {
		final Map<String,Method> methods = methodMap.get(type);
		// Null means nothing is cached yet, either for the class or for the property.
		return (methods == null) ? null : methods.get(property);
	}
	
	/**
	 * Saves a method in the method map. It is assumed that the method does
	 * not already exist in the map.
	 */

	private void putMethodMap(Class<?> type, String property, Method method) {
		Map<String,Method> methods = methodMap.get(type);
		if (methods == null) {
			// The inner map is created when the first method of a class is cached.
			methodMap.put(type,methods = new HashMap<String,Method>());
		}
		// An existing entry for the same property would be replaced.
		methods.put(property,method);
	}
}
