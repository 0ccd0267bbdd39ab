package com.izforge.izpack.util;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class DMPUtils {
  private static final String CONSUMER_UTILS = "com.arbortext.dmc.consumer.Utils";
  private static final String IS_ANOTHER_INSTANCE_RUNNING = "isAnotherInstanceRunning"; 
  private static final String IS_MULTIVOLUME_CONSUMER = "isMultivolume"; 
  static Class stringClass;
  
  public static String getDMPConfigLocation(String installhome) {
    String config = null;
	try {
	  config = getDMConfigFactoryConstants("DMCONFIG_FILE");
	} catch (Exception e) {
	  return null;
	}
	
	if (config == null) {
	  return null;
	}

	// Resolves the configured file name against the install directory.
	return new File(installhome, config).getAbsolutePath();
  }
  
  public static boolean isConsumerRunning(String installhome) {
    Class utils = null;
    String configPath = getDMPConfigLocation(installhome);
    try {
      utils = Class.forName(CONSUMER_UTILS);
      // The String class is looked up once and cached in stringClass.
      Method method = utils.getMethod(IS_ANOTHER_INSTANCE_RUNNING, new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass });
      Boolean bool = (Boolean) method.invoke(null, new Object[] { configPath });
      return bool.booleanValue();
    } catch (Exception e) {
      // A missing class or method, a failed call or a null result all count as false.
      return false;
    }
  }
  
  public static boolean isMultivolumeConsumer(String installhome) {
    Class utils = null;
    String configPath = getDMPConfigLocation(installhome);
    try {
      utils = Class.forName(CONSUMER_UTILS);
      Method method = utils.getMethod(IS_MULTIVOLUME_CONSUMER, new Class[] { stringClass == null ? (stringClass = loadClass("java.lang.String")) : stringClass });
      Boolean bool = (Boolean) method.invoke(null, new Object[] { configPath });
      return bool.booleanValue();
    } catch (Exception e) {
      return false;
    }
  }
  
  public static String getDMConfigFactoryConstants(String key)
  	throws ClassNotFoundException, SecurityException, NoSuchFieldException, IllegalArgumentException,
		   IllegalAccessException {
	Class clz = Class.forName("com.arbortext.dmc.config.DMConfigFactory");
	Field fld = clz.getField(key);

	// Reads a public static field, hence the null target. A value that is not a String raises
	// ClassCastException, which getDMPConfigLocation turns into null.
	return (String) fld.get(null);
  }

  /**
   * Loads a class by name, turning a missing class into a NoClassDefFoundError.
   */
  static Class loadClass(String className) {
	  try {
		try {
		  return Class.forName(className);
		} catch (ClassNotFoundException e) {
		  // Any other throwable passes to the outer catch unchanged.
		  throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
		}
	} catch (Throwable t) {
		throw rethrow(t);
	}
  }

/**
 * Rethrows any throwable without requiring it to be declared.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The caught type is unchecked at runtime, so this rethrows the original throwable without
        // wrapping it. It never returns; the return type only lets callers write "throw
        // rethrow(t)".
        throw (T) thrown;
}
}
