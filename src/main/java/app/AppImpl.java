/*
 * Concrete App configured from a Properties object, which is the JVM system properties unless the
 * constructor receives a replacement. The constructor creates a tagged logger and then runs init.
 * init swaps in the replacement properties if there are any, then applies them: it redirects the
 * standard streams and picks the nature, running mode, log sinks, locale and resource names. Last,
 * it runs an empty post-configuration hook. The thread pool, scheduled pool and task scheduler are
 * created lazily under the instance lock and shared afterwards. Access-controller and data-master
 * calls go to ExceptionThrower.throwUnsupported. A static initializer makes the private parent
 * field of ResourceBundle reachable through reflection.
 */
package app;

import com.valletro.struc.Market;
import com.valletro.util.DailyTaskScheduler;
import com.valletro.util.ExceptionThrower;
import com.valletro.util.LogDispatcher;
import com.valletro.util.Strings;
import com.valletro.util.TaggedLogger;
import com.valletro.util.TaskScheduler;

import app.core.Locales;

import app.log.CompositeLogSink;
import app.log.DebugConsole;
import app.log.DefaultLogFormatter;
import app.log.JavaLogSink;
import app.log.Log4jSink;
import app.log.LogPrinter;

import chart.LegacyDataMaster;
import chart.ModelStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

class AppImpl extends AppRegistry {

  /**
   * Set once by openBundleParent; stays null if the field lookup fails, in which case
   * setAccessible is skipped.
   */
  static private Field parentField;

  static {
    // Any failure, including a refused setAccessible, is printed and swallowed so that loading the
    // class still succeeds.
    try {
      openBundleParent();
    }
    catch (Throwable t) {
      t.printStackTrace();
    }
  }

  /**
   * Read by getValue; ConcurrentHashMap rejects null keys, so getValue(null, x) throws
   * NullPointerException.
   */
  private final ConcurrentHashMap<String, Object> values = new ConcurrentHashMap<String, Object>(20);

  /**
   * Changed through setLocale, either directly or from app.i18n.locale; getLocale and setLocale
   * both hold the instance lock.
   */
  private Locale locale = Locales.DEFAULT_CHINESE;

  // Localization
  private CharSequence resourcePrefix = "/resource/text/";
  /**
   * Filled from the comma-separated app.i18n.basename property; stays null when that property is
   * missing or empty.
   */
  private CharSequence[] basenames = null;

  /**
   * Input to applyProperties; overrideProperties replaces it when the constructor gets a non-null
   * Properties.
   */
  private Properties systemProperties = System.getProperties();

  private ThreadPoolExecutor threadPool = null;

  private ScheduledThreadPoolExecutor scheduledPool = null;

  private TaskScheduler taskRunner = null;

  private Nature nature = Nature.DESKTOP;

  private RunningMode runningMode = RunningMode.PRODUCTION;

  /**
   * Part of every path built by buildAppHome, so it must be set before any log file path is
   * resolved.
   */
  private CharSequence appName = "";

  private int bufferSize = 32;

  private CharSequence version = "3.2";

  /**
   * Created in the constructor before init runs, because overrideProperties already logs through
   * it.
   */
  private TaggedLogger logger;

  boolean enabled = false;

  private void postConfigure() {

    // place your post configuration code here

  }

  /**
   * A non-null argument replaces the whole property source, so no system property is consulted
   * afterwards; null keeps System.getProperties().
   */
  private void overrideProperties(Properties newProperties) {

    if (newProperties != null) {
      logger.infoTagged("OVERRIDE", "Application is being overriden. System property will be ignored");
      this.systemProperties = newProperties;
      logger.debugFormat("INFO", "%s", newProperties.toString());
    }
  }

  private void applyProperties() {

    Properties properties = this.systemProperties;

    // The name is read first because getAppHome, which is used for the log file paths below,
    // embeds it.
    String appName = properties.getProperty("app.name");

    if (!Strings.isNullOrEmptyString(appName))
      this.appName = appName;

    String outFile = properties.getProperty("app.out.file");

    String errFile = properties.getProperty("app.err.file");

    String inFile = properties.getProperty("app.in.file");

    PrintStream out = null;

    PrintStream err = null;

    FileInputStream in = null;

    // Output files live under <appHome>/log/ and their parent directories are created first; if
    // the file cannot be opened, only the trace is printed and System.out stays as it was.
    if (outFile != null) {
      try {
        File file = new File(getAppHome() + File.separator + "log" + File.separator + outFile);
        file.getParentFile().mkdirs();
        out = new PrintStream(file);
        System.setOut(out);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    if (errFile != null) {
      try {
        File file = new File(getAppHome() + File.separator + "log" + File.separator + errFile);
        file.getParentFile().mkdirs();
        err = new PrintStream(file);
        System.setErr(err);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
    }

    // Unlike the output files, this path is taken as given, not resolved under the app home; if
    // opening fails, in stays null and is still passed to System.setIn.
    if (inFile != null) {
      try {
        in = new FileInputStream(inFile);
      }
      catch (FileNotFoundException e) {
        e.printStackTrace();
      }
      System.setIn(in);
    }

    String nature = properties.getProperty("app.nature");

    // Matching is case-sensitive; an unknown value keeps the current nature, DESKTOP by default.
    if (!Strings.isNullOrEmptyString(nature)) {
      if (nature.equals("desktop")) {
        this.nature = Nature.DESKTOP;
      }
      else if (nature.equals("server")) {
        this.nature = Nature.SERVER;
      }
      else if (nature.equals("mixed")) {
        this.nature = Nature.MIXED;
      }
    }

    String runningMode = properties.getProperty("app.running.mode");

    // Only dev, uat and prod are recognised; anything else keeps PRODUCTION or whatever mode is
    // set.
    if (!Strings.isNullOrEmptyString(runningMode)) {

      if (runningMode.equals("dev")) {
        this.runningMode = RunningMode.DEVELOPMENT;
      }
      else if (runningMode.equals("uat")) {
        this.runningMode = RunningMode.UAT;
      }
      else if (runningMode.equals("prod")) {
        this.runningMode = RunningMode.PRODUCTION;
      }

    }

    // Each comma-separated name becomes one sink: jlog, gui and log4j pick their own types, and
    // any other name, console included, gets a LogPrinter. Names are not trimmed, so "jlog, gui"
    // yields a JavaLogSink plus a LogPrinter for " gui".
    String sinks = properties.getProperty("app.logger", "console");


    String[] sinkNames = sinks.split(",");

    CompositeLogSink sink = new CompositeLogSink();

    for (String name : sinkNames) {
      // The same composite is installed on every pass; split always returns at least one element,
      // so the dispatcher always gets it.
      LogDispatcher.setSink(sink);
      sink.addSink(name.equals("jlog") ? new JavaLogSink() : name.equals("gui") ? new DebugConsole(new DefaultLogFormatter(), false, true) : name.equals("log4j") ? new Log4jSink()
          : new LogPrinter(new DefaultLogFormatter()));
    }

    String prefix = properties.getProperty("app.i18n.prefix", "");
    if (!Strings.isNullOrEmptyString(prefix)) {
      resourcePrefix = prefix;
    }

    // Only eng, schi and tchi change the locale; other values keep the current one.
    String currentLocale = properties.getProperty("app.i18n.locale", "");
    if (!Strings.isNullOrEmptyString(currentLocale)) {
      if (currentLocale.equals("eng")) {
        setLocale(Locales.US_ENGLISH);
      }
      else if (currentLocale.equals("schi")) {
        setLocale(Locales.SIMPLIFIED_CHINA);
      }
      else if (currentLocale.equals("tchi")) {
        setLocale(Locales.HONG_KONG);
      }
    }

    // Split on commas without trimming, so spaces stay part of each base name.
    String basenames = properties.getProperty("app.i18n.basename", "");
    if (!Strings.isNullOrEmptyString(basenames)) {
      this.basenames = basenames.split(",");
    }

  }

  // Makes the private parent field of ResourceBundle accessible
  private static synchronized void openBundleParent() {

    // The lookup runs inside doPrivileged so that a security manager checks this class's
    // permissions rather than its callers'; a SecurityException or a missing field yields null.
    parentField = AccessController.doPrivileged(new PrivilegedAction<Field>() {
      @Override
      public Field run() {
        try {
          return ResourceBundle.class.getDeclaredField("parent");
        }
        catch (SecurityException | NoSuchFieldException e) {
          e.printStackTrace();
        }
        return null;

      }
    });

    if (parentField != null) {
      parentField.setAccessible(true);
    }

  }

  /**
   * Passes null so that the JVM system properties stay the configuration source.
   */
  AppImpl() {

    this(null);
  }

  AppImpl(Properties properties) {

    super();

    this.logger = TaggedLogger.create(this.getClass().getSimpleName());

    logger.debugFormat("INFO", "Appclass %s", new Object[] {this.getClass().getName()});

    // init runs inside the constructor, so a subclass override of getAppHome or setLocale called
    // from applyProperties runs before that subclass's own fields are initialised.
    init(properties);
  }


  private void init(Properties properties) {

    // The override must come before the apply step so that applyProperties reads the replacement
    // properties.
    overrideProperties(properties);

    applyProperties();

    postConfigure();
  }

  @Override
  public synchronized Locale getLocale() {

    return locale;
  }

  @Override
  public synchronized ScheduledThreadPoolExecutor getScheduledExecutor() {
    // Five core threads; after shutdown, pending delayed and periodic tasks are dropped rather
    // than run.
    if (this.scheduledPool == null) {
      this.scheduledPool = new ScheduledThreadPoolExecutor(5);
      this.scheduledPool.setExecuteExistingDelayedTasksAfterShutdownPolicy(false);
      this.scheduledPool.setContinueExistingPeriodicTasksAfterShutdownPolicy(false);
    }

    return this.scheduledPool;
  }

  @Override
  public synchronized ThreadPoolExecutor getThreadPool() {

    if (this.threadPool == null) {
      // With an unbounded LinkedBlockingQueue the pool never grows beyond its 10 core threads, so
      // the maximum of 100 and the 60-second keep-alive have no effect.
      this.threadPool = new ThreadPoolExecutor(10, 100, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }
    return threadPool;
  }

  @Override
  public Filter2 getAccessController() {

    ExceptionThrower.throwUnsupported("SEVERE: AppImpl does not support AccessController!");

    return null;
  }


  @Override
  public <M> ModelStore<M> getDataMaster2(CharSequence key, Market mkt) {

    ExceptionThrower.throwUnsupported("SEVERE: AppImpl does not support getDataMaster(cs)!");

    return null;
  }


  @Override
  public boolean isOnline2() {

    // Prints a notice on every call before returning false.
    System.err.println("Application default instance : isOnline() return false by default");

    return false;
  }

  @Override
  public Nature getNature() {

    return nature;
  }


  @Override
  public Future<?> runOnUiThread(Runnable task) {

    // SERVER runs the task right away on the caller's thread, DESKTOP queues it on the Swing event
    // thread, and MIXED submits it to the shared pool. The Future from submit is discarded, so
    // every path returns null.
    switch (nature) {
      case SERVER:
        task.run();
        break;
      case DESKTOP:
        SwingUtilities.invokeLater(task);
        break;
      case MIXED:
        getThreadPool().submit(task);
        break;
      default:
        break;
    }
    return null;
  }


  @Override
  public synchronized void setLocale(Locale locale) {

    // A null locale is ignored and the previous one stays.
    if (locale != null)
      this.locale = locale;
  }

  @Override
  public CharSequence getDataPath() {

    // Resolves to the data directory under the app home; see getDataDir.
    return getDataDir("");
  }


  @Override
  public LegacyDataMaster getLegacyDataMaster(int quoteMode, Market mkt) {

    ExceptionThrower.throwUnsupported("SEVERE: AppImpl does not support DataMaster!");

    return null;
  }


  @Override
  public synchronized TaskScheduler getTaskRunner() {

    // The first call also creates the scheduled pool if needed and binds the scheduler to it; both
    // methods lock this instance, so the nested call re-enters the lock.
    if (this.taskRunner == null) {
      this.taskRunner = new DailyTaskScheduler();
      ((DailyTaskScheduler) this.taskRunner).setExecutor(getScheduledExecutor());
    }

    return taskRunner;
  }

  @Override
  public String getAppHome() {

    return buildAppHome("");
  }


  @Override
  public <M> ModelStore<M> setDataMaster2(CharSequence key, Market mkt, ModelStore<M> dm) {

    ExceptionThrower.throwUnsupported("SEVERE: AppImpl does not support setDataMaster(cs)!");

    return null;
  }


  @Override
  public RunningMode getRunningMode() {

    return runningMode;
  }


  @Override
  public Object getValue(String key, Object dfault) {

    // A missing key falls back to dfault; ConcurrentHashMap stores no null values, so a stored
    // entry is never taken for a missing one.
    if (this.values.get(key) != null) {
      return this.values.get(key);
    }

    return dfault;
  }

  public CharSequence getAppName() {

    return appName;
  }

  public CharSequence getDataDir(CharSequence ip) {

    // Appends a data directory to getAppHome(), which already ends in a separator.
    return getAppHome() + "/data" + File.separator;
  }


  public String buildAppHome(String dataPath) {

    // Falls back to the working directory when user.home is unset or empty, adds a trailing
    // separator, then appends .quoteapp and the app name. Example: /home/u with the name demo
    // gives /home/u/.quoteapp/demo/.
    String home = System.getProperty("user.home");

    if (Strings.isNullOrEmptyString(home)) {
      home = "." + File.separator;
    }

    if (!home.endsWith(File.separator)) {
      home = home + File.separator;
    }

    home = home + ".quoteapp" + File.separatorChar + getAppName() + File.separatorChar;

    return home;
  }

}
