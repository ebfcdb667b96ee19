/*
 * Adapts a crypto provider class loaded by name to CryptoProvider by calling its methods through
 * reflection. The constructor loads the class and creates one instance. Each getter then calls the
 * method of the same name on that instance with the algorithm string and casts the result.
 * invokeMethod reports any lookup or invocation error as a missing method, and createInstance
 * wraps that error into a CryptoException naming the element kind and the algorithm.
 */
package ObnoLin;

import java.lang.reflect.Method;

class ReflectiveCryptoFactory extends CryptoProvider {

    private static Object invokeMethod(
        Object obj, String methodName, Object[] parameters)
        throws CryptoException {
        try {
            // Parameter types come from each argument's runtime class, so the target needs a
            // public method with exactly those types. A null element fails at getClass and ends as
            // the same CryptoException.
            Class[] parameterTypes = new Class[0];
            if (parameters != null) {
                parameterTypes = new Class[parameters.length];
                for (int i = 0; i < parameters.length; i++)
                    parameterTypes[i] = parameters[i].getClass();
            }

            Method method = obj.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(obj, parameters);
        } catch (Exception e) {
            throw new CryptoException(
                "Could not call method \"" + methodName + "\": method does not exist.");
        }
    }

    private static Object createInstance(
        Object obj, String methodName, String parameter, String elementName)
        throws CryptoException {
        try {
            return invokeMethod(
                obj, methodName, new Object[]{parameter});
        } catch (Exception ex) {
            throw new CryptoException(
                "Could not create instance of " + elementName + " \"" +
                    parameter + "\": " + NativeIpException.messageOf(ex));
        }
    }

    private String className = "";
    private Object target = null;

    public ReflectiveCryptoFactory(String name) throws Exception {
        super();
        // Class.forName throws if the name cannot be loaded. target and className are set only
        // after an instance has been created.
        Class clazz = Class.forName(name);
        this.target = newInstanceOf(clazz);
        this.className = name;
    }

    @Override
    public String getName() {
        return this.className;
    }

    @Override
    public HashAlgorithm getHashAlgorithm(String algorithm) throws CryptoException {
        return (HashAlgorithm) createInstance(
                target, "getHashAlgorithm", algorithm, "hash algorithm");
    }

    @Override
    public KeyedHashAlgorithm getKeyedHashAlgorithm(String algorithm) throws CryptoException {
        return (KeyedHashAlgorithm) createInstance(
                target, "getKeyedHashAlgorithm", algorithm,
                "keyed hash algorithm");
    }

    @Override
    public RandomNumberGenerator getRandomNumberGenerator(String algorithm) throws CryptoException {
        return (RandomNumberGenerator) createInstance(
                target, "getRandomNumberGenerator", algorithm,
                "random number generator");
    }

    @Override
    public SymmetricAlgorithm getSymmetricAlgorithm(String algorithm) throws CryptoException {
        return (SymmetricAlgorithm) createInstance(
                target, "getSymmetricAlgorithm", algorithm,
                "symmetric algorithm");
    }
}
