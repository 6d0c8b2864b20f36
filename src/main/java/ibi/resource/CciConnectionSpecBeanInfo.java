/*
 * Describes ibi.resource.CciConnectionSpec to JavaBeans introspection: a bean descriptor, the
 * password, server, url and user properties, the getPassword, getUser, setPassword and setUser
 * methods, and no event sets. Each descriptor builder first looks a method up by its exact
 * signature and, if that throws, falls back to findMethod, which matches by name and parameter
 * count. Failures go to handleException, which does nothing, so a builder can return null and
 * leave a null slot in the arrays. All builders reach the spec class through getBeanClass, which
 * loads it once into a static field.
 */
package ibi.resource;

import java.beans.BeanDescriptor;
import java.beans.BeanInfo;
import java.beans.EventSetDescriptor;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.MethodDescriptor;
import java.beans.ParameterDescriptor;
import java.beans.PropertyDescriptor;
import java.beans.SimpleBeanInfo;
import java.lang.reflect.Method;

/**
 * BeanInfo class for ibi.resource.CciConnectionSpec.
 *
 */

public class CciConnectionSpecBeanInfo extends SimpleBeanInfo {

    // Loaded lazily by getBeanClass()
    static Class cachedSpecClass;
    /**
     * Resolved during class initialization and used as the one parameter type when looking up the
     * setX(String) setters; because classForName throws NoClassDefFoundError, a missing class here
     * fails initialization of this whole class.
     */
    static Class cachedStringClass = CciConnectionSpecBeanInfo.classForName("java.lang.String");

    /*
 * Find a public method by name and number of parameters.
 */
    static public Method findMethod(Class c, String methodName, int argCount) {
        // Walks only public methods, inherited ones included, as getMethods returns them; the
        // first name and arity match wins, so with two overloads of equal arity the choice follows
        // the array order, which the platform does not fix.
        try {
            Method[] methods = c.getMethods();
            for (int i=0; i<methods.length; ++i) {
                Method m = methods[i];
                if (m.getParameterTypes().length == argCount &&
                    m.getName().equals(methodName))
                    return m;
            }
            // null tells the caller there was no match; any Throwable raised during reflection
            // also ends in null rather than propagating.
            return null;
        }
        catch (Throwable t) {
            return null;
        }
    }




    /*
 * @see java.beans.SimpleBeanInfo
 */
    public java.beans.BeanInfo[] getAdditionalBeanInfo() {
        // Supply the BeanInfo for the superclass
       
        BeanInfo info;
        Class s;
        try {
            // Reaches the superclass through getBeanDescriptor; if that returned null, the
            // resulting NullPointerException is caught here and no additional BeanInfo is
            // reported.
            s = this.getBeanDescriptor().getBeanClass().getSuperclass();
        }
        catch (Throwable t) {
            return null;
        }
        try {
            // Lets the platform introspect the superclass itself; an IntrospectionException leaves
            // info null and the method returns null.
            info = Introspector.getBeanInfo(s);
        }
        catch (IntrospectionException ex) {
            info = null;
        }

        if (info != null) {
            // A one-element array carries the superclass BeanInfo so introspection merges its
            // properties and methods with the ones declared here.
            BeanInfo superInfo[] = {info};
            return superInfo;
        } else {
            return null;
        }
    }


    static public Class getBeanClass() {
        // The first call loads the class and later calls return the cached Class object; every
        // descriptor builder calls this, some of them twice in one fallback path.
        if (cachedSpecClass == null) {
            cachedSpecClass = CciConnectionSpecBeanInfo.classForName("ibi.resource.CciConnectionSpec");
        }
        return cachedSpecClass;
    }



    static public String getBeanClassName() {
    // Returns the same name getBeanClass loads, without loading the class.
    return "ibi.resource.CciConnectionSpec";
}


    /*
 * @see java.beans.SimpleBeanInfo
 */
    public BeanDescriptor getBeanDescriptor() {

        BeanDescriptor result = null;
        try
        {
            // A NoClassDefFoundError from classForName is a Throwable, so the empty catch below
            // turns a missing spec class into a null descriptor.
            Class beanClass = CciConnectionSpecBeanInfo.getBeanClass();

            result = new BeanDescriptor(beanClass);
        }
        catch (Throwable t) {}

        return result;
    }



    /*
 * @see java.beans.SimpleBeanInfo
 */
    public EventSetDescriptor[] getEventSetDescriptors() {
        // The number of EventSetDescriptors is known at this point, so
        // construct an EventSetDescriptor for each

        EventSetDescriptor[] result;
        try {
            // An empty array states that the bean fires no events, whereas null would ask
            // introspection to discover event sets by reflection.
            result = new EventSetDescriptor[0];
        }
        catch (Throwable t) {
            handleException(t);
            return null;
        }

        return result;
    }


    /*
 * @see java.beans.SimpleBeanInfo
 */
    public MethodDescriptor[] getMethodDescriptors() {
        // The number of MethodDescriptors is known at this point, so
        // construct a MethodDescriptor for each
    
        MethodDescriptor[] result;
        try {
            // Slots follow a fixed order: getPassword, getUser, setPassword, setUser. Each builder
            // catches its own failures and returns null, so a slot can be null without this catch
            // running.
            result = new MethodDescriptor[4];
            result[0] = getPasswordMethodDescriptor();
            result[1] = getUserMethodDescriptor();
            result[2] = setPassword_javalangStringMethodDescriptor();
            result[3] = setUser_javalangStringMethodDescriptor();
        }
        catch (Throwable t) {
            handleException(t);
            return null;
        }

        return result;
    }



    public MethodDescriptor getPasswordMethodDescriptor() {
        Method method = null;
        MethodDescriptor result = null;
        try {
                try {
                // An empty Class array selects the zero-parameter getter; if the lookup throws,
                // findMethod retries by name and zero arity.
                method = getBeanClass().getMethod("getPassword",new Class[]{});
            }
            catch (Throwable t) {
                handleException(t);
                method = findMethod(getBeanClass(), "getPassword", 0);
            }


            try {
                // The empty parameter array matches the getter's empty signature; should this
                // constructor throw, the catch below builds the descriptor from the method alone.
                ParameterDescriptor[] parameterDescriptors = {};

                result = new MethodDescriptor(method, parameterDescriptors);
            }
            catch (Throwable t) {
                handleException(t);
                result = new MethodDescriptor(method);
            }
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    /*
 * @see java.beans.SimpleBeanInfo
 */
    public PropertyDescriptor[] getPropertyDescriptors() {
        // The number of PropertyDescriptors is known at this point, so
        // construct a PropertyDescriptor for each
        
        PropertyDescriptor[] result;
        try {
            // Properties go in alphabetical order: password, server, url, user. A builder that
            // fails returns null into its slot instead of aborting the array.
            result = new PropertyDescriptor[4];
            result[0] = passwordPropertyDescriptor();
            result[1] = serverPropertyDescriptor();
            result[2] = urlPropertyDescriptor();
            result[3] = userPropertyDescriptor();
        }
        catch (Throwable t) {
            handleException(t);
            return null;
        }

        return result;
    }



    public MethodDescriptor getUserMethodDescriptor() {
        Method method = null;
        MethodDescriptor result = null;
        try {
            try {
                // Same lookup and fallback as getPasswordMethodDescriptor, for the zero-argument
                // getUser.
                method = getBeanClass().getMethod("getUser",new Class[]{});
            }
            catch (Throwable t) {
                handleException(t);
                method = findMethod(getBeanClass(), "getUser", 0);
            }


            try {
                ParameterDescriptor[] parameterDescriptors = {};

                result = new MethodDescriptor(method, parameterDescriptors);
            }
            catch (Throwable t) {
                handleException(t);
                result = new MethodDescriptor(method);
            }
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    // Exceptions during introspection are ignored
    private void handleException(Throwable t) {
    }


    public PropertyDescriptor passwordPropertyDescriptor() {
        PropertyDescriptor result = null;
        try {
            Class beanClass =  getBeanClass();
            try {
                Method getter = null;
                try
                {
                // Exact getter lookup first; the fallback accepts any public getPassword that
                // takes no arguments.
                getter = beanClass.getMethod("getPassword",new Class[]{});
                }
                catch (Throwable t) {
                handleException(t);
                getter = findMethod(getBeanClass(), "getPassword", 0);
                }


                Method setter = null;
                try
                {
                // The setter must take exactly a String; the fallback accepts any public
                // setPassword with one parameter of whatever type.
                setter = beanClass.getMethod("setPassword",new Class[]{cachedStringClass});
                }
                catch (Throwable t) {
                handleException(t);
                setter = findMethod(getBeanClass(), "setPassword", 1);
                }

                // Pairs the resolved getter and setter under the property name; if this
                // constructor throws, the catch derives the accessors from the class by JavaBeans
                // naming instead.
                result = new PropertyDescriptor("password", getter, setter);
            }
            catch (Throwable t) {
                // The class-based fallback looks the accessors up by itself; if it throws too, the
                // outer catch leaves result null for the caller's array slot.
                handleException(t);
                // This happens if there is a problem with PropertyDescriptor, so
                // create a dummy PropertyDescriptor
                result = new PropertyDescriptor("password", beanClass);
            }
             
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    public PropertyDescriptor serverPropertyDescriptor() {
        PropertyDescriptor result = null;
        try {
            Class beanClass =  getBeanClass();
            try {
                Method getter = null;
                try
                {
                // Same pattern as passwordPropertyDescriptor, for getServer and setServer(String)
                // under the property name server.
                getter = beanClass.getMethod("getServer",new Class[]{});
                }
                catch (Throwable t) {
                handleException(t);
                getter = findMethod(getBeanClass(), "getServer", 0);
                }


                Method setter = null;
                try
                {
                setter = beanClass.getMethod("setServer",new Class[]{cachedStringClass});
                }
                catch (Throwable t) {
                handleException(t);
                setter = findMethod(getBeanClass(), "setServer", 1);
                }

                result = new PropertyDescriptor("server", getter, setter);
            }
            catch (Throwable t) {
                handleException(t);
                // This happens if there is a problem with PropertyDescriptor, so
                // create a dummy PropertyDescriptor
                result = new PropertyDescriptor("server", beanClass);
            }
             
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    public MethodDescriptor setPassword_javalangStringMethodDescriptor() {
        Method method = null;
        MethodDescriptor result = null;
        try {
            try {
                // The exact lookup needs the String parameter type held in cachedStringClass; the
                // fallback matches any one-argument setPassword.
                method = getBeanClass().getMethod("setPassword",new Class[]{cachedStringClass});
            }
            catch (Throwable t) {
                handleException(t);
                method = findMethod(getBeanClass(), "setPassword", 1);
            }


            try {
                // One descriptor for the single argument: its programmatic name is arg1 and its
                // display name, shown by bean tools, is password.
                ParameterDescriptor[] parameterDescriptors = new ParameterDescriptor[1];
                parameterDescriptors[0] = new ParameterDescriptor();
                parameterDescriptors[0].setName("arg1");
                parameterDescriptors[0].setDisplayName("password");

                result = new MethodDescriptor(method, parameterDescriptors);
            }
            catch (Throwable t) {
                handleException(t);
                // Without parameter descriptors the method is still listed, only with no names for
                // its argument.
                result = new MethodDescriptor(method);
            }
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    public MethodDescriptor setUser_javalangStringMethodDescriptor() {
        Method method = null;
        MethodDescriptor result = null;
        try {
            try {
                // Same lookup and fallback as setPassword_javalangStringMethodDescriptor, for
                // setUser.
                method = getBeanClass().getMethod("setUser",new Class[]{cachedStringClass});
            }
            catch (Throwable t) {
                handleException(t);
                method = findMethod(getBeanClass(), "setUser", 1);
            }


            try {
                ParameterDescriptor[] parameterDescriptors = new ParameterDescriptor[1];
                parameterDescriptors[0] = new ParameterDescriptor();
                parameterDescriptors[0].setName("arg1");
                // The single String argument is named arg1 and displayed as user.
                parameterDescriptors[0].setDisplayName("user");

                result = new MethodDescriptor(method, parameterDescriptors);
            }
            catch (Throwable t) {
                handleException(t);
                result = new MethodDescriptor(method);
            }
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    public PropertyDescriptor urlPropertyDescriptor() {
        PropertyDescriptor result = null;
        try {
            Class beanClass =  getBeanClass();
            try {
                Method getter = null;
                try
                {
                // Same pattern as passwordPropertyDescriptor, for getUrl and setUrl(String) under
                // the property name url.
                getter = beanClass.getMethod("getUrl",new Class[]{});
                }
                catch (Throwable t) {
                handleException(t);
                getter = findMethod(getBeanClass(), "getUrl", 0);
                }


                Method setter = null;
                try
                {
                setter = beanClass.getMethod("setUrl",new Class[]{cachedStringClass});
                }
                catch (Throwable t) {
                handleException(t);
                setter = findMethod(getBeanClass(), "setUrl", 1);
                }

                result = new PropertyDescriptor("url", getter, setter);
            }
            catch (Throwable t) {
                handleException(t);
                // This happens if there is a problem with PropertyDescriptor, so
                // create a dummy PropertyDescriptor
                result = new PropertyDescriptor("url", beanClass);
            }
             
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    public PropertyDescriptor userPropertyDescriptor() {
        PropertyDescriptor result = null;
        try {
            Class beanClass =  getBeanClass();
            try {
                Method getter = null;
                try
                {
                // Same pattern as passwordPropertyDescriptor, for getUser and setUser(String)
                // under the property name user; the same two methods are also exposed through
                // getMethodDescriptors.
                getter = beanClass.getMethod("getUser",new Class[]{});
                }
                catch (Throwable t) {
                handleException(t);
                getter = findMethod(getBeanClass(), "getUser", 0);
                }


                Method setter = null;
                try
                {
                setter = beanClass.getMethod("setUser",new Class[]{cachedStringClass});
                }
                catch (Throwable t) {
                handleException(t);
                setter = findMethod(getBeanClass(), "setUser", 1);
                }

                result = new PropertyDescriptor("user", getter, setter);
            }
            catch (Throwable t) {
                handleException(t);
                // This happens if there is a problem with PropertyDescriptor, so
                // create a dummy PropertyDescriptor
                result = new PropertyDescriptor("user", beanClass);
            }
             
        }
        catch (Throwable t) {
            handleException(t);
        }

        return result;
    }


    /**
     * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError so the call
     * can appear in a static field initializer. For example, if CciConnectionSpec is absent,
     * getBeanClass throws that error and getBeanDescriptor catches it and returns null.
     */
    static Class classForName(String name) {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
