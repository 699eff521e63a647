/*
 * Builds a Context whose resources use a chosen language, and keeps one shared instance holding
 * the app's default shared preferences. createLocalizedContext also sets the JVM default locale
 * and, on API 24 and later, the default LocaleList, so the change reaches the whole process and
 * not only the returned context.
 */
package app.navigation;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.preference.PreferenceManager;

import java.util.Locale;

public class LocaleHelper {

  public static LocaleHelper instance;
  public final SharedPreferences preferences;

  public LocaleHelper(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  /**
   * The first call fixes the instance; the context given on any later call is ignored.
   */
  public static synchronized LocaleHelper getInstance(Context context) {
    if (instance == null) {
      instance = new LocaleHelper(context);
    }
    return instance;
  }

  public final Context createLocalizedContext(Context context, String language) {
    Locale locale = new Locale(language);
    Locale.setDefault(locale);
    Resources res = context.getResources();
    Configuration config = new Configuration(res.getConfiguration());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
      config.setLocale(locale);
      LocaleList localeList = new LocaleList(locale);
      LocaleList.setDefault(localeList);
      config.setLocales(localeList);
      context = context.createConfigurationContext(config);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      config.setLocale(locale);
      context = context.createConfigurationContext(config);
    } else {
      // Below API 17 no new context is made, so the caller gets its own context back, changed only
      // through updateConfiguration below.
      config.locale = locale;
    }
    res.updateConfiguration(config, res.getDisplayMetrics());

    return context;
  }
}
