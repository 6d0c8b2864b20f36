/*
 * Describes the bean class to JavaBeans introspection by extending SimpleBeanInfo: it supplies a
 * bean descriptor, the superclass's BeanInfo as additional info, empty event and method descriptor
 * arrays, and an array of property descriptors. Class objects are resolved lazily through
 * loadClass and cached in the static fields, which every descriptor method reads. Each property
 * method tries an exact-signature lookup of its getter and setter, then a search by name and
 * argument count, and finally the convention-based PropertyDescriptor constructor. Failures are
 * caught at every stage and passed to handleException, so a descriptor that cannot be built comes
 * back as null rather than an exception.
 */
package ibi.web;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

public class EdaWebAccessBeanBeanInfo extends SimpleBeanInfo {
    /**
     * Cached Class for the setter parameter type, filled on first use by the string property
     * descriptor methods.
     */
    static java.lang.Class stringClass;
    /**
     * Cached bean class, filled on first use by getBeanDescriptor or getBeanClass and reused
     * afterwards.
     */
    static java.lang.Class edaWebAccessBeanClass;


    /**
     * Empty body, so each throwable handed here is discarded and the caller carries on with its
     * fallback or a null result.
     */
    private void handleException(Throwable exception)
    {
    }
    /**
     * This method returns the BeanDescriptor for EdaWebAccessBean.  
     */
    public BeanDescriptor getBeanDescriptor() {
        // Stays null if the bean class cannot be loaded, because the NoClassDefFoundError from
        // loadClass is caught below.
        BeanDescriptor aBeanDescriptor = null;
        try {
            // The conditional assignment loads the class once and stores it in the static field;
            // later calls reuse the cached value.
            aBeanDescriptor = new BeanDescriptor(edaWebAccessBeanClass == null ? (edaWebAccessBeanClass = loadClass("ibi.web.EdaWebAccessBean")) : edaWebAccessBeanClass );
        } catch (Throwable t) {
        };
        return aBeanDescriptor;
    }
    /**
     * This method returns the Additional BeanInfo for EdaWebAccessBean.  
     */
    public BeanInfo[] getAdditionalBeanInfo() {
        BeanInfo superBeanInfo = null;
        java.lang.Class myClass;
        try {
            // If getBeanDescriptor returned null, the NullPointerException here is caught and the
            // method returns null.
            myClass = getBeanDescriptor().getBeanClass().getSuperclass();
        } catch (Throwable t) {
            return null;
        };
        try {
            // On IntrospectionException superBeanInfo stays null, which makes the method return
            // null instead of an array.
            superBeanInfo = Introspector.getBeanInfo(myClass);
        } catch (IntrospectionException e) {
        };
      if (superBeanInfo != null) {
        // A one-element array, so the introspector merges the superclass's descriptors with the
        // ones returned by this class.
        BeanInfo[] beanInfoArray = new BeanInfo[1];
        beanInfoArray[0] = superBeanInfo;
        return beanInfoArray;
      };
      return null;
    };
    /**
     * This method returns the Bean's class.  
     */    
    public static java.lang.Class getBeanClass(){
        // Same lazy caching as getBeanDescriptor, but here the NoClassDefFoundError from loadClass
        // is not caught; the property descriptor methods catch it in their outer try.
        return (edaWebAccessBeanClass == null ? (edaWebAccessBeanClass = loadClass("ibi.web.EdaWebAccessBean")) : edaWebAccessBeanClass);
    }
    /**
     * This method returns the class name (as a String).  
     */
    public static String getBeanClassName() {
        // Returns a fixed literal; it is not derived from the cached class object.
        return "ibi.edautil.EdaAccessBean";
    };
    /**
     * This method returns the public method of the given class with the given
     * name and number of arguments, or null if there is none.
     *
     * @param aClass the class to find the method in
     * @param methodName the method name to find
     * @param numberOfArgs the number of arguments for the method
     * @return the matching method, or null
     */
    public static Method findMethod(java.lang.Class aClass, java.lang.String methodName, int numberOfArgs) {
        try{
            // getMethods lists public methods, including inherited ones. The argument count is
            // checked before the name, and the first match in array order wins. For example, a
            // search for "setUrl" with 1 argument skips every zero-argument method and returns the
            // first one-argument method named setUrl.
            Method[] methodList = aClass.getMethods();
            for (int i = 0; i < methodList.length; i++) {
                Method method = methodList[i];
                if (method.getParameterTypes().length != numberOfArgs) continue;
                if (method.getName().equals(methodName)) return method; 
            };
            return null;
        }  catch (Throwable t) {
            return null;
        }
    };
    /**
     * This method returns the EventSetDescriptors (none).  
     */
    public EventSetDescriptor[] getEventSetDescriptors() {
        try{
            // An empty array, unlike null, tells the introspector the bean has no event sets
            // instead of asking it to find them by reflection.
            return new EventSetDescriptor[0];
        } catch (Throwable t) {
            handleException(t);
            return null;
        }
    };
    /**
     * This method returns the MethodDescriptors (none).  
     */
    public MethodDescriptor[] getMethodDescriptors() {
        try{
            // An empty array exposes no methods; returning null would instead let the introspector
            // list them by reflection.
            return new MethodDescriptor[0];
        } catch (Throwable t) {
            handleException(t);
            return null;
        }
    };
    /**
     * JdniDSName property descriptor
     */
    public PropertyDescriptor jdniDSNamePropertyDescriptor(){
        // Stays null only if every lookup stage below fails.
        PropertyDescriptor jdniDSName = null;
        try{
        try{
            Method getMethod = null;
            // Get the reflect method for getJdniDSName from EdaWebAccessBean's class
            try {
                // An empty parameter array selects the overload with no arguments.
                java.lang.Class noarg[] = {};
                getMethod = getBeanClass().getMethod("getJdniDSName", noarg);
             } catch (Throwable t) {
                handleException(t);
                // Fallback when the exact lookup fails: any public getJdniDSName with zero
                // parameters, or null if none exists.
                getMethod = findMethod(getBeanClass(), "getJdniDSName", 0);
            };
            // Get the reflect method for setJdniDSName from EdaWebAccessBean's class
            Method setMethod = null;
            try {
                // The setter is expected to take a String; the String class is cached the same way
                // as the bean class.
                java.lang.Class argClasses[] = {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass};
                setMethod = getBeanClass().getMethod("setJdniDSName", argClasses);
            } catch (Throwable t) {
                handleException(t);
                setMethod = findMethod(getBeanClass(), "setJdniDSName", 1);
            };
            // If the getter and setter disagree on the property type, this constructor throws, and
            // the catch below tries the convention-based constructor.
            jdniDSName = new PropertyDescriptor("jdniDSName", getMethod, setMethod);
        } catch (Throwable t) {
            handleException(t);
            // This constructor finds the accessors from the capitalized property name on the bean
            // class; if they are missing it throws, the outer catch takes over, and null is
            // returned.
            jdniDSName = new PropertyDescriptor("jdniDSName", getBeanClass());
        };
        } catch (Throwable t) {
            // Reached when even the convention-based constructor fails, or when getBeanClass
            // throws because the class cannot be loaded.
            handleException(t);
        };
        return jdniDSName;
    };
    /**
     * Url property descriptor
     */
    public PropertyDescriptor urlPropertyDescriptor(){
        // Same three-stage lookup as jdniDSNamePropertyDescriptor, applied to getUrl and setUrl.
        PropertyDescriptor url = null;
        try{
        try{
            Method getMethod = null;
            // Get the reflect method for getUrl from EdaWebAccessBean's class
            try {
                java.lang.Class noarg[] = {};
                getMethod = getBeanClass().getMethod("getUrl", noarg);
             } catch (Throwable t) {
                handleException(t);
                getMethod = findMethod(getBeanClass(), "getUrl", 0);
            };
            // Get the reflect method for setUrl from EdaWebAccessBean's class
            Method setMethod = null;
            try {
                java.lang.Class argClasses[] = {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass};
                setMethod = getBeanClass().getMethod("setUrl", argClasses);
            } catch (Throwable t) {
                handleException(t);
                // Fallback is any public setUrl taking one argument, whatever that argument's
                // type.
                setMethod = findMethod(getBeanClass(), "setUrl", 1);
            };
            url = new PropertyDescriptor("url", getMethod, setMethod);
        } catch (Throwable t) {
            handleException(t);
            url = new PropertyDescriptor("url", getBeanClass());
        };
        } catch (Throwable t) {
            handleException(t);
        };
        return url;
    };
    /**
     * User property descriptor
     */
    public PropertyDescriptor userPropertyDescriptor(){
        // Same three-stage lookup, applied to getUser and setUser with a String setter parameter.
        PropertyDescriptor user = null;
        try{
        try{
            Method getMethod = null;
            // Get the reflect method for getUser from EdaWebAccessBean's class
            try {
                java.lang.Class noarg[] = {};
                getMethod = getBeanClass().getMethod("getUser", noarg);
             } catch (Throwable t) {
                handleException(t);
                getMethod = findMethod(getBeanClass(), "getUser", 0);
            };
            // Get the reflect method for setUser from EdaWebAccessBean's class
            Method setMethod = null;
            try {
                java.lang.Class argClasses[] = {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass};
                setMethod = getBeanClass().getMethod("setUser", argClasses);
            } catch (Throwable t) {
                handleException(t);
                setMethod = findMethod(getBeanClass(), "setUser", 1);
            };
            user = new PropertyDescriptor("user", getMethod, setMethod);
        } catch (Throwable t) {
            handleException(t);
            user = new PropertyDescriptor("user", getBeanClass());
        };
        } catch (Throwable t) {
            handleException(t);
        };
        return user;
    };
    /**
     * Password property descriptor
     */
    public PropertyDescriptor passwordPropertyDescriptor(){
        // Same three-stage lookup, applied to getPassword and setPassword with a String setter
        // parameter.
        PropertyDescriptor password = null;
        try{
        try{
            Method getMethod = null;
            // Get the reflect method for getPassword from EdaWebAccessBean's class
            try {
                java.lang.Class noarg[] = {};
                getMethod = getBeanClass().getMethod("getPassword", noarg);
             } catch (Throwable t) {
                handleException(t);
                getMethod = findMethod(getBeanClass(), "getPassword", 0);
            };
            // Get the reflect method for setPassword from EdaWebAccessBean's class
            Method setMethod = null;
            try {
                java.lang.Class argClasses[] = {stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass};
                setMethod = getBeanClass().getMethod("setPassword", argClasses);
            } catch (Throwable t) {
                handleException(t);
                setMethod = findMethod(getBeanClass(), "setPassword", 1);
            };
            password = new PropertyDescriptor("password", getMethod, setMethod);
        } catch (Throwable t) {
            handleException(t);
            password = new PropertyDescriptor("password", getBeanClass());
        };
        } catch (Throwable t) {
            handleException(t);
        };
        return password;
    };
        
    /**
     * ConnectionPooling property descriptor
     */
    public PropertyDescriptor connectionPoolingPropertyDescriptor(){
        // Same three-stage lookup, but the setter parameter is the primitive boolean.
        PropertyDescriptor connectionPooling = null;
        try{
        try{
            Method getMethod = null;
            // Get the reflect method for getConnectionPooling from EdaWebAccessBean's class
            try {
                java.lang.Class noarg[] = {};
                getMethod = getBeanClass().getMethod("getConnectionPooling", noarg);
             } catch (Throwable t) {
                handleException(t);
                getMethod = findMethod(getBeanClass(), "getConnectionPooling", 0);
            };
            // Get the reflect method for setConnectionPooling from EdaWebAccessBean's class
            Method setMethod = null;
            try {
                // Boolean.TYPE is primitive boolean, so a setter taking a Boolean object fails the
                // exact lookup and is found only by the argument-count fallback.
                java.lang.Class argClasses[] = {Boolean.TYPE};
                setMethod = getBeanClass().getMethod("setConnectionPooling", argClasses);
            } catch (Throwable t) {
                handleException(t);
                setMethod = findMethod(getBeanClass(), "setConnectionPooling", 1);
            };
            connectionPooling = new PropertyDescriptor("connectionPooling", getMethod, setMethod);
        } catch (Throwable t) {
            handleException(t);
            // For a boolean property this constructor also accepts isConnectionPooling as the read
            // method.
            connectionPooling = new PropertyDescriptor("connectionPooling", getBeanClass());
        };
        } catch (Throwable t) {
            handleException(t);
        };
        return connectionPooling;
    };
    
    /**
     * This method returns an array of PropertyDescriptors for properties.  
     */
    public PropertyDescriptor[] getPropertyDescriptors() {
        try {
            // Fixed size of four, in this order. An entry is null when its descriptor method
            // failed at every stage.
            PropertyDescriptor[] properties = new PropertyDescriptor[4];
            properties[0] = jdniDSNamePropertyDescriptor();
            properties[1] = urlPropertyDescriptor();
            properties[2] = userPropertyDescriptor();
            properties[3] = passwordPropertyDescriptor();
            return properties;
        } catch (Throwable t) {
            handleException(t);
        };
        // Reached only if building the array throws, since each descriptor method catches its own
        // failures.
        return null;
    };
    
    /**
     * Wraps the checked ClassNotFoundException in an unchecked error, so callers can use this
     * inside conditional expressions without declaring throws.
     */
    static java.lang.Class loadClass(String className)
	{
		try
		{
			return Class.forName(className);
		}
		catch(ClassNotFoundException exception)
		{
			// The error's message is the one taken from the ClassNotFoundException; callers see an
			// Error, not an Exception.
			throw new NoClassDefFoundError(exception.getMessage());
		}
	}    
}
