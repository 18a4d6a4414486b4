/*
 * Builds device implementations by reflection. Each method loads the class named by Impl, creates
 * it through its public no-argument constructor, and casts it to the requested interface. A class
 * that does not implement that interface fails the cast with ClassCastException.
 */
package ecom.sdapi;

public class SDSCFactory { 
	
	public static ISDSCOperation getSDSCOperation(String Impl) throws InstantiationException,IllegalAccessException,ClassNotFoundException{
		Class cls=null;
		// Throws ClassNotFoundException when no class has that name.
		cls = Class.forName(Impl);
		Object obj = cls.newInstance();
		return (ISDSCOperation) obj;
	}
	
	public static ISDSCManager getSDSCManager(String Impl) throws InstantiationException,IllegalAccessException,ClassNotFoundException{
		Class cls = null;
		cls = Class.forName(Impl);
		Object obj = cls.newInstance();
		return (ISDSCManager) obj;
	}
	 }
