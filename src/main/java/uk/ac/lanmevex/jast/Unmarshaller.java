/*
 * Builds Java AST node objects from an XML element tree through reflection. createObject
 * instantiates a node class by its name and gives it the next serial id. addDependent attaches a
 * child through a matching add method on its parent, while setProperty and setContent pass trimmed
 * text to a setter after coercing it to the field's type. objectMap holds every node by serial id,
 * so checkIdentity can verify declared ids and restoreReference can swap a just-created proxy for
 * an earlier node with the same id. methodMap caches resolved methods per node class, and every
 * failure surfaces as a SemanticError.
 */
package uk.ac.lanmevex.jast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * The helper class for XML to JAST 
 * unmarshalling, provides object creation and mapping ids to AST nodes.
 */
public class Unmarshaller {

	// different referrers point to the same object with a common id.
	private Map<Integer, Object> objectMap;

	// a map of valid methods used for calling into JAST node classes.
	private Map<Class<?>, Map<String, Method>> methodMap;

	/**
	 * Constructs the unmarshaller instance.
	 */
	public Unmarshaller() {
		objectMap = new HashMap<>();
		methodMap = new HashMap<>();
	}
	
	/**
	 * Checks if serial id is consecutive and matches size of object map.
	 * @throws SemanticError 
	 */
	public void checkIdentity(String id) throws SemanticError {
		// The declared id must equal the size of objectMap, which after createObject is the id
		// just given to the newest node. For example, after the third node is created the size is
		// 3, so only "3" passes. A non-numeric id makes parseInt throw NumberFormatException
		// rather than SemanticError.
		Integer declared = Integer.parseInt(id); 
		Integer actual = objectMap.size();
		if( !declared.equals(actual) ) {
			semanticError("mismatch between declared (" + declared 
					        + ") and actual (" + actual + ") serial id values.");
		}
	}

	/**
	 * Restores a previous object reference to a new AST node.
	 * 
	 * @param idref
	 *            the serial identifier (integer string) of the object to 
	 *            restore.
	 * @param proxy
	 *            the AST node of the reference the object refers to.
	 * @return the previously existing *actual* object.
	 * @throws SemanticError if the type of the restored object doesn't 
	 * match the type of its reference.
	 */
	public Object restoreReference(String idref, Object proxy) throws SemanticError {
		// drop the proxy, which was the last object created.
		int id = objectMap.size();
		// The proxy was stored under key size() by createObject, so removing that key frees its id
		// and the next createObject reuses it. A reference element therefore never consumes a
		// serial id: with nodes 1 to 4, where 4 is the proxy, removal leaves size 3 and the next
		// node gets id 4 again.
		objectMap.remove(id);
		
		id = Integer.parseInt(idref);
		Object object = objectMap.get(id);
		// The two classes must be identical, so a proxy whose class is a subclass or superclass of
		// the stored object's class is rejected as well.
		if( object.getClass() != proxy.getClass() ) {
			String mainName = object.getClass().getName();
			String refName = proxy.getClass().getName();
			semanticError("type mismatch between " +
					"object (" + mainName + ") and " +
					"its reference (" + refName + ").");
		}
		return object;
	}

	/**
	 * Creates a Java AST node from an XML element tree.
	 * 
	 * @param javaClassID JAVA class id of object to create.
	 * @return the new Java object.
	 * @throws SemanticError if there's no class or public 
	 *                     default constructor.
	 */
	public Object createObject(String javaClassID) throws SemanticError {
		Class<?> nodeClass;
		try {
			nodeClass = Class.forName(javaClassID);
			// newInstance needs an accessible no-argument constructor; when it is missing or not
			// accessible, the second catch turns that into a SemanticError.
			Object node = nodeClass.newInstance();
			// ids start at 1.
			objectMap.put(objectMap.size() + 1, node);
			return node;

		} catch (NoClassDefFoundError | ClassNotFoundException error) {
			semanticError("no AST class exists for '" + javaClassID + "'.");

		} catch (InstantiationException | IllegalAccessException error) {
			semanticError("AST class '" + javaClassID + "' has no public "
					+ "default constructor.");
		}
		// semanticError always throws, so this return is reached by no path and only satisfies the
		// compiler.
		return null;
	}

	/**
	 * Adds a dependent child node to its parent node.
	 * @throws SemanticError 
	 */
	public void addDependent(Object node, Object child) throws SemanticError {
		Class<?> nodeClass = node.getClass();
		Class<?> childClass = child.getClass();
		Method method;

		// The add method is resolved from the runtime classes of both nodes, so a parent lacking a
		// matching add method fails here before anything is invoked.
		method = getAddMethod(nodeClass, childClass);
		try {
			// An exception thrown inside the add method itself arrives wrapped in
			// InvocationTargetException, and the message of its cause is copied into the
			// SemanticError.
			method.invoke(node, child);

		} catch (InvocationTargetException ex) {
			semanticError("public add-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': "
					+ ex.getCause().getMessage() + ".");

		} catch (IllegalAccessException | IllegalArgumentException error) {
			semanticError("public add-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': " 
					+ error.getMessage() + ".");
		}
	}

	/**
	 * Sets a unique property of an AST node.
	 * @throws SemanticError 
	 */
	public void setProperty(Object node, String name, String value) 
			throws SemanticError {

		Field field;
		Method method;
		Class<?> nodeClass = node.getClass();
		// The field is used only to derive the setter name and the target type for coercion and is
		// never written directly, so it may be private or declared in a superclass.
		field = getField(nodeClass, name);
		method = getSetMethod(nodeClass, field);
		try {
			// Trimming happens before coercion, so " 42 " becomes 42 for an int field; String
			// values also lose their surrounding whitespace.
			value = value.trim();
			// If coerceValue cannot convert the text, it returns the raw String. Invoking a setter
			// whose parameter is not a String then throws IllegalArgumentException, which the
			// catch below turns into a SemanticError.
			method.invoke(node, coerceValue(value, field.getType()));

		} catch (InvocationTargetException ex) {
			semanticError("public set-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': "
					+ ex.getCause().getMessage() + ".");

		} catch (IllegalAccessException | IllegalArgumentException error) {
			semanticError("public set-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': " 
					+ error.getMessage() + ".");
		}
	}
	
	/**
	 * Sets character data content of an AST node.
	 */
	public void setContent(Object node, String content) throws SemanticError {
		Field field;
		Method method;
		Class<?> nodeClass = node.getClass();
		// Character content always goes to a field named content, which is searched up the class
		// hierarchy like any property.
		field = getField(nodeClass, "content");
		method = getContentMethod(nodeClass, field);
		try {
			content = content.trim();
			method.invoke(node, coerceValue(content, field.getType()));

		} catch (InvocationTargetException ex) {
			semanticError("public set-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': "
					+ ex.getCause().getMessage() + ".");

		} catch (IllegalAccessException | IllegalArgumentException error) {
			semanticError("public set-method '"+ method.getName() +"' failed in "
					+ "AST class '" + nodeClass.getName() + "': "
					+ error.getMessage() + ".");
		}
	}
	
	/**
	 * Feeds a semantic error back at the caller.
	 * Makes the code more readable. 
	 * @throws SemanticError
	 */
	private void semanticError(String message) throws SemanticError {
		throw new SemanticError(message);
	}

	/**
	 * Get a class field, searching up the class inheritance.
	 * @param nodeClass class owning field to return
	 * @param name of class field to return
	 * @return the declared field
	 */
	private Field getField(Class<?> nodeClass, String name)
			throws SemanticError {
		Class<?> basic = nodeClass;
		// go up the class inheritance to find the desired field
		while( basic != Object.class ) {
			try {
				return basic.getDeclaredField(name);

			} catch (NoSuchFieldException ex) {
				// go one level up the class inheritance
				basic = basic.getSuperclass();
			}
		}
		semanticError("AST class '" + nodeClass.getName()
				+ "' has no field named '" + name + "'.");
		return null;
	}

	/**
	 * Retrieves the setter method for a field.
	 */
	private Method getSetMethod(Class<?> nodeClass, Field field) 
			throws SemanticError {
		String fieldName, methodName;
		Method method;

		// 1. check if there's a method entry map.
		fieldName = field.getName();
		// The cache key is the field name. The same per-class map also holds add methods under
		// child class names and the content setter under "content".
		method = getMethodMap(nodeClass, fieldName);
		if (method != null) {
			return method;
		}

		// 2. fetch the method from the node class.
		methodName = "set" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1);

		try {
			// getMethod finds only public methods, inherited ones included, and the parameter type
			// must equal the field's declared type exactly. For an int field count, it looks up
			// setCount(int).
			method = nodeClass.getMethod(methodName, field.getType());

			// 3. cache the setter method for later lookup.
			putMethodMap(nodeClass, fieldName, method);
			return method;

		} catch (NoSuchMethodException | SecurityException error) {
			semanticError("AST class '" + nodeClass.getName()
					+ "' has no public set-method named '" + methodName + "'.");
			return null;
		}
	}

	/**
	 * Retrieves an add method of a parent for a child.
	 */
	private Method getAddMethod(Class<?> nodeClass, Class<?> childClass) 
			throws SemanticError {
				
		String childName;
		Method method;

		// 1. check if there's a method entry map.
		childName = childClass.getSimpleName();
		// The cache key is the child's own simple name, not the name of the superclass whose add
		// method matched, so each concrete child class is resolved once per parent class.
		method = getMethodMap(nodeClass, childName);
		if (method != null) {
			return method;
		}
	
		Class<?> basic = childClass;
		// go up the class inheritance to find the parent method
		while( basic != Object.class ) {
			// 2. fetch the add method from class of parent node.
			String methodName = "add" + basic.getSimpleName();

			try {
				// Walks upward from the child's class, trying add<SimpleName>(thatClass) at each
				// level. For a child of class IfStatement extending Statement, it tries
				// addIfStatement(IfStatement) first and then addStatement(Statement). Interfaces
				// are never tried.
				method = nodeClass.getMethod(methodName, basic);

				// 3. cache the add method for later lookup.
				putMethodMap(nodeClass, childName, method);
				return method;

			} catch (NoSuchMethodException ex) {
				// go one level up the class inheritance
				basic = basic.getSuperclass();
			}
		}
		// The message names only the child's own class, even though its superclasses were also
		// tried.
		semanticError("AST class '" + nodeClass.getName()
				+ "' has no public add-method named 'add"+ childName +"'.");
		
		return null;
	}

	/**
	 * Retrieves the *special* content setter method for a field.
	 * @throws SemanticError if the node class has no public setContent method.
	 */
	private Method getContentMethod(Class<?> nodeClass, Field field) 
			throws SemanticError {
	
		Method method;
		// 1. check if there's a method entry map.
		method = getMethodMap(nodeClass, "content");
		if (method != null) {
			return method;
		}

		// 2. fetch the method from the node class.
		try {
			// Unlike getSetMethod, the setter name is fixed to setContent, and its parameter type
			// must equal the content field's type.
			method = nodeClass.getMethod("setContent", field.getType());

			// 3. cache the setter method for later lookup.
			putMethodMap(nodeClass, "content", method);
			return method;

		} catch (NoSuchMethodException | SecurityException error) {
			semanticError("AST class '" + nodeClass.getName()
					+ "' has no public set-method named 'setContent'.");
			return null;
		}
	}

	/**
	 * Coerces the value of a property to fit its declared type.
	 * 
	 * @param value (read-only)
	 * @param type the declared field type
	 * @return the coerced value, or the raw value if coercion fails
	 */
	private Object coerceValue(String value, Class<?> type) {
		if (type == String.class) {
			return value;
		}
		// Each primitive is parsed with its wrapper's parser. A malformed number, or an empty
		// string for char, lands in the catch, and the raw String falls through to be returned
		// below. Boolean.parseBoolean never fails: any text other than "true", in any case, yields
		// false.
		if( type.isPrimitive() ) {
			try {
				if (type == int.class) {
					return Integer.parseInt(value);
                }
                if (type == double.class) {
                	return Double.parseDouble(value);
                }
                if (type == boolean.class) {
                	return Boolean.parseBoolean(value);
                }
                if (type == char.class) {
                	return value.charAt(0);
                }
                if (type == short.class) {
                	return Short.parseShort(value);
                }
                if (type == long.class) {
                	return Long.parseLong(value);
                }
                if (type == float.class) {
                	return Float.parseFloat(value);
                }
                if (type == byte.class) {
                	return Byte.parseByte(value);
                }
            } catch(NumberFormatException | IndexOutOfBoundsException exception) {
                // ignored, the raw value is returned.
            }
		}
		if (type.isEnum()) {
			for(Object enumConst : type.getEnumConstants()) {
				// Constants are matched on toString with exact case. If nothing matches, the raw
				// String is returned and the later invoke fails.
				if (enumConst.toString().equals(value)) {
					return enumConst;
				}
			}
			// no valid enumeration constant - stop trying.
			return value;
		}
		try {
			// Any other type is built through a public constructor taking a single String, such as
			// the one Integer has. A missing constructor, or one that throws, yields the raw value
			// instead.
			return type.getConstructor(String.class).newInstance(value);

		} catch( ReflectiveOperationException exception ) {
			return value;
		}
	}

	/**
	 * Reads a set or add method from the class/method dictionary.
	 * @param ast
	 *            the class of an Java AST node.
	 * @param property
	 *            the name of a property of a Java AST node.
	 * @return the set or add method, or <b>null</b> if no entry exists.
	 */
	private Method getMethodMap(Class<?> ast, String property) {
		Map<String, Method> map = methodMap.get(ast);
		// A class with no cached methods yet has no inner map, which reads as a cache miss.
		if (map == null) {
			return null;
		}
		return map.get(property);
	}

	/**
	 * Stores a set or add method in the class/method dictionary.
	 * @param ast
	 *            the class of a Java AST node.
	 * @param property
	 *            the name of a property of a Java AST node.
	 * @param method
	 *            the set or append method.
	 */
	private void putMethodMap(Class<?> ast, String property, Method method) {
		Map<String, Method> map = methodMap.get(ast);
		if (map == null) {
			// The inner map for a class is created lazily, on the first method cached for it.
			methodMap.put(ast, map = new HashMap<String, Method>());
		}
		map.put(property, method);
	}
}
