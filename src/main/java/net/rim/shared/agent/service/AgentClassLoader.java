package net.rim.shared.agent.service;

import net.rim.shared.agent.AgentProviderFactory;

/**
 * The AgentClassLoader class defines a class loader for agent classes.
 * This class loads a class file from the agent provider.
 * 
 */
public class AgentClassLoader extends ClassLoader {

    /**
     * Reads the class file bytes from the agent provider and defines the class.
     * 
     * @param  cls the name of the class
     * @return  Class the actual class given by name
     * @throws ClassNotFoundException
     *         Thrown if the provider has no bytes for the class
     */
    public Class getClass(String cls) throws ClassNotFoundException {

        Class classObj = null;
        // Class bytes come from the agent provider, looked up by class name.
        byte[] bArr = AgentProviderFactory.getProvider().readClassBytes(cls,false);

        if (bArr != null) {
            // A loader may define a given name only once; a second call for the same name throws
            // LinkageError.
            classObj = defineClass(cls, bArr, 0, bArr.length);
            resolveClass(classObj);
        } else {
            // No bytes from the provider means the class is unknown.
            throw new ClassNotFoundException();
        }

        return classObj;
    }
}
