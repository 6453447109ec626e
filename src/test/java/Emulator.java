import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the Tarot MIDlet once per test JVM in MicroEmulator without a display (as the tests'
 * fonts and images need), and reads the screens' private state.
 */
public class Emulator {
  private static Screen screen;

  static synchronized Screen start() throws Exception {
    if (screen == null) {
      Headless.main(new String[] {"--appclassloader", "system", "Tarot"});
      for(int i = 0; i < 200 && !(current() instanceof Screen); i++) Thread.sleep(50);
      screen = (Screen) current();
    }
    return(screen);
  }

  static Object current() {
    return(MIDletBridge.getMIDletAccess().getDisplayAccess().getCurrent());
  }

  static Object get(Object o, String name) throws Exception {
    for(Class k = o.getClass(); ; k = k.getSuperclass()) {
      try {
        Field field = k.getDeclaredField(name);
        field.setAccessible(true);
        return(field.get(o));
      } catch (NoSuchFieldException ex) {
        if (k.getSuperclass() == null) throw ex;
      }
    }
  }

  static int getInt(Object o, String name) throws Exception {
    return(((Number) get(o, name)).intValue());
  }

  // a text's wrapped rows joined back together: each row keeps the space it was broken after
  static String join(String[] rows) {
    StringBuffer sb = new StringBuffer();
    for(int i = 0; i < rows.length; i++) sb.append(rows[i]);
    return(sb.toString());
  }
}
