/*
 * Measures network traffic by reading one of several kernel counter sources under /proc, or the
 * NetworkStatsManager service, and returns the results as DataUsageSummary objects. When the
 * object is built, and then at most once a minute while the chosen source is not the per-uid
 * qtaguid stats file, determineProviderType tries each supported source over the past day. It
 * keeps the first source whose counters hold a uid other than this app's. queryUsage then
 * dispatches to the matching reader through queryUsageByType, which turns any parse failure into
 * an empty summary. Interface names are classified through a lazily built cache that merges
 * ConnectivityManager networks, java.net interfaces, /proc/net/wireless and the wifi.interface
 * property.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.usage.NetworkStats;
import android.app.usage.NetworkStatsManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class DataUsageProvider
  implements UsageProvider
{
  private final ComponentRegistry registry;
  private final ConnectivityManager connectivityManager;
  private final File wirelessFile;
  private final File qtaguidStatsFile;
  private final File qtaguidIfaceStatFmtFile;
  private final File qtaguidIfaceStatAllFile;
  private final File uidStatDir;
  /**
   * Cache from interface name to type name; null until the first interfaceType call, then grown on
   * every lookup miss and never cleared.
   */
  private Map<String, String> interfaceTypes;
  /**
   * Wall-clock time of the last determineProviderType run, used by refreshProviderType to retry at
   * most once per minute.
   */
  private long lastTypeCheck;
  /**
   * Selects the reader in queryUsageByType; -1 when no source produced usable counters, which
   * makes queryUsageByType return an empty summary.
   */
  private int providerType;
  /**
   * Boxed so that null means the setting has not been read yet; isForcePolling fills it from the
   * entity store on first use.
   */
  private Boolean forcePolling;
  /**
   * Start of the current one-hour window in which NetworkStatsManager failures are counted; 0
   * until canUseNetworkStatsManager first runs.
   */
  private long attributionWindowStart;
  private int attributionFailures;
  private NetworkStatsManager networkStatsManager;
  
  DataUsageProvider(ComponentRegistry paramComponentRegistry)
  {
    this(paramComponentRegistry.getContext(), new File("/proc/"), paramComponentRegistry);
  }
  
  /**
   * Every path below /proc is resolved against paramFile, so each reader's file location is fixed
   * here.
   */
  private DataUsageProvider(Context paramContext, File paramFile, ComponentRegistry paramComponentRegistry)
  {
    this.registry = paramComponentRegistry;
    // Kept for appendLollipopInterfaceTypes, which can run during the constructor's probing
    // through interfaceType.
    this.connectivityManager = ((ConnectivityManager)paramContext.getApplicationContext().getSystemService("connectivity"));
    TbirdLogger.logInfo("DataUsageProvider", "getSystemService() -> CONNECTIVITY_SERVICE");
    this.wirelessFile = new File(paramFile, "net/wireless");
    this.qtaguidStatsFile = new File(paramFile, "net/xt_qtaguid/stats");
    this.qtaguidIfaceStatFmtFile = new File(paramFile, "net/xt_qtaguid/iface_stat_fmt");
    this.qtaguidIfaceStatAllFile = new File(paramFile, "net/xt_qtaguid/iface_stat_all");
    this.uidStatDir = new File(paramFile, "uid_stat");
    // Must stay last: determineProviderType reads registry, the files and connectivityManager
    // through the readers. At this point providerType still holds its default 0, so the "stay with
    // type 3" check in determineProviderType cannot fire during construction.
    this.providerType = determineProviderType();
  }
  
  /**
   * Re-runs source detection while the current type is anything but 4, including -1. For example,
   * with type 2 and a last check 61000 ms ago, detection runs again; at 30000 ms it only logs.
   */
  private void refreshProviderType()
  {
    if (this.providerType != 4)
    {
      TbirdLogger.logDebug("DataUsageProvider", "Not an ideal data usage provider: " + this.providerType);
      if (System.currentTimeMillis() - this.lastTypeCheck >= 60000L)
      {
        this.providerType = determineProviderType();
        TbirdLogger.logDebug("DataUsageProvider", "Data usage provider is now changed to " + this.providerType);
      }
    }
  }
  
  @Override
  public DataUsageSummary queryUsage(long paramLong1, long paramLong2)
  {
    refreshProviderType();
    return queryUsageByType(this.providerType, paramLong1, paramLong2);
  }
  
  @Override
  public DataUsageSummary queryUsageByType(int paramInt, long paramLong1, long paramLong2)
  {
    Object localObject = null;
    try
    {
      switch (paramInt)
      {
      case 0: 
        localObject = readQtaguidIfaceStats();
        break;
      case 1: 
        localObject = readIfaceStatAll();
        break;
      case 2: 
        localObject = readUidStats();
        break;
      case 3: 
        localObject = queryNetworkStatsManager(paramLong1, paramLong2);
        break;
      case 4: 
        localObject = readQtaguidStats();
      }
    }
    catch (IllegalStateException localIllegalStateException)
    {
      TbirdLogger.logError("DataUsageProvider", TbirdLogger.format("Problem fetching usage counters [%s], error [%s]", new Object[] { Integer.valueOf(paramInt), localIllegalStateException.getMessage() }));
    }
    if (localObject == null) {
      localObject = new DataUsageSummary(paramInt);
    }
    return (DataUsageSummary)localObject;
  }
  
  /**
   * Reads the debug setting once; any non-zero value turns polling on, and a later setForcePolling
   * call replaces the cached value.
   */
  private boolean isForcePolling()
  {
    if (this.forcePolling == null) {
      this.forcePolling = (this.registry.getEntityStore().getIntSetting("debug_force_network_stats_polling", 0) != 0);
    }
    return this.forcePolling.booleanValue();
  }
  
  /**
   * The field is set before determineProviderType runs, so isForcePolling inside it already sees
   * the new value; turning polling on skips detection and goes straight to type 3.
   */
  @Override
  public void setForcePolling(boolean forcePoll) {
    this.forcePolling = forcePoll;

    this.providerType = forcePoll ? 3 : determineProviderType();
  }
  
  /**
   * Probes candidate sources in ProviderTypes.supportedVersions order over the last 24 hours
   * (86400000 ms) and returns the first whose summary passes areCountersValid, or -1 if none does.
   * Forced polling returns 3 without probing.
   */
  private int determineProviderType()
  {
    TbirdLogger.logDebug("DataUsageProvider", "--> determineAppDataUsageProviderType()");
    int type = 3;
    if (!isForcePolling())
    {
      type = -1;
      long endTime = System.currentTimeMillis();
      long startTime = endTime - 24L * 3600L * 1000L;
      Iterator iterator = ProviderTypes.supportedVersions.iterator();
      while (iterator.hasNext())
      {
        int providerType = ((Integer)iterator.next()).intValue();
        // Type 3 is tried only when READ_PHONE_STATE is granted, since its mobile query needs the
        // subscriber id.
        if ((providerType != 3) || (hasPermission("android.permission.READ_PHONE_STATE")))
        {
          // Stay with the NetworkStatsManager provider while usage stats access is granted
          if ((this.providerType == 3) && (hasPermission("android.permission.PACKAGE_USAGE_STATS")))
          {
            type = 3;
            break;
          }
          // Probing runs the real reader, so a missing or malformed file only yields an empty
          // summary and the loop moves on to the next candidate.
          DataUsageSummary summary = queryUsageByType(providerType, startTime, endTime);
          if (areCountersValid(summary))
          {
            type = providerType;
            break;
          }
        }
      }
    }
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("<-- determineAppDataUsageProviderType([%s])", new Object[] { Integer.valueOf(type) }));
    // Stamped on every path, including forced polling, so the one-minute retry interval counts
    // from this run.
    this.lastTypeCheck = System.currentTimeMillis();
    return type;
  }
  
  /**
   * A summary is accepted as soon as one counter belongs to a uid other than this app's. Types 0
   * and 1 set every uid to -1, so any non-empty file from those sources passes. A summary holding
   * only this app's own traffic, or no counters at all, fails.
   */
  private boolean areCountersValid(DataUsageSummary summary)
  {
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("--> areDataUsageCountersConsideredValid(%s)", new Object[] { summary.getDescription() }));
    boolean countersValid = false;
    int myUid = android.os.Process.myUid();
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("    myUid [%d]", new Object[] { Integer.valueOf(myUid) }));
    Iterator iterator = summary.getCounters().iterator();
    while (iterator.hasNext())
    {
      DataUsageCounter counter = (DataUsageCounter)iterator.next();
      int providerUid = counter.getUid();
      TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("    uid [%d]", new Object[] { Integer.valueOf(providerUid) }));
      if (providerUid != myUid)
      {
        countersValid = true;
        break;
      }
    }
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("<-- areDataUsageCountersConsideredValid(%s)", new Object[] { String.valueOf(countersValid) }));
    return countersValid;
  }
  
  /**
   * Connectivity networks go in first, and appendKnownInterfaceTypes never overwrites an existing
   * key, so their types take precedence. Any exception leaves a partial map rather than failing
   * the lookup.
   */
  private Map<String, String> buildInterfaceTypeMap()
  {
    Map<String, String> networkInterfaceTypes = new HashMap<>();
    try
    {
      appendLollipopInterfaceTypes(networkInterfaceTypes);
      appendKnownInterfaceTypes(networkInterfaceTypes);
    }
    catch (Exception e)
    {
      TbirdLogger.logError("DataUsageProvider", TbirdLogger.format("Problem populating network interface map [%s]", new Object[] { e.getMessage() }));
    }
    return networkInterfaceTypes;
  }
  
  @SuppressLint("MissingPermission")
  private void appendLollipopInterfaceTypes(Map<String, String> networkInterfaceTypes)
  {
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("--> appendLollipopNetworkInterfaceTypes(%d)", new Object[] { Integer.valueOf(networkInterfaceTypes.size()) }));
    // Each active network's interface name is mapped from its NetworkInfo type; networks whose
    // type resolves to "Unknown" are left for the java.net pass to classify.
    Network[] networks = this.connectivityManager.getAllNetworks();
    int networkCount = networks.length;
    for (int i = 0; i < networkCount; ++i)
    {
      Network network = networks[i];
      LinkProperties linkProperties = this.connectivityManager.getLinkProperties(network);
      NetworkInfo networkInfo = this.connectivityManager.getNetworkInfo(network);
      String type = NetworkTypes.getInterfaceTypeName(networkInfo.getType());
      if (!type.equals("Unknown")) {
        networkInterfaceTypes.put(linkProperties.getInterfaceName(), type);
      }
    }
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("<-- appendLollipopNetworkInterfaceTypes(%d)", new Object[] { Integer.valueOf(networkInterfaceTypes.size()) }));
  }
  
  /**
   * Combines the names listed in /proc/net/wireless with the wifi.interface system property; a
   * read failure of the file only logs a warning, so the property can still supply a name.
   */
  private List<String> getKnownWirelessInterfaceNames()
  {
    List<String> wirelessInterfaceNames = new ArrayList<>();
    TbirdLogger.logDebug("DataUsageProvider", "--> getKnownWirelessInterfaceNames()");
    try
    {
      wirelessInterfaceNames.addAll(readWirelessInterfaceNames());
    }
    catch (IllegalStateException localIllegalStateException)
    {
      TbirdLogger.logWarning("DataUsageProvider", "Could not read file " + this.wirelessFile.getAbsolutePath());
    }
    String wifiPropInterfaceName = readWifiInterfaceProp();
    if (StringUtils.isNotEmpty(wifiPropInterfaceName)) {
      wirelessInterfaceNames.add(wifiPropInterfaceName);
    }
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("<-- getKnownWirelessInterfaceNames(%d)", new Object[] { Integer.valueOf(wirelessInterfaceNames.size()) }));
    return wirelessInterfaceNames;
  }
  
  /**
   * For interfaces not already mapped, the checks apply in a fixed order: loopback first, then a
   * tun_flags file marking a VPN, then membership in the wireless list. A wireless name keeps the
   * resolved type when that type is "WifiLink" and becomes "Wifi" otherwise.
   */
  private void appendKnownInterfaceTypes(Map<String, String> networkInterfaceTypes)
  {
    TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("--> appendKnownInterfaceTypes(%d)", new Object[] { Integer.valueOf(networkInterfaceTypes.size()) }));
    List<String> wirelessInterfaceNames = getKnownWirelessInterfaceNames();
    try
    {
      Enumeration<NetworkInterface> e = NetworkInterface.getNetworkInterfaces();
      while (e.hasMoreElements())
      {
        NetworkInterface networkInterface = (NetworkInterface)e.nextElement();
        String interfaceName = networkInterface.getDisplayName();
        String type = NetworkTypes.resolveInterfaceType(interfaceName);
        if (!networkInterfaceTypes.containsKey(interfaceName))
        {
          if (networkInterface.isLoopback()) {
            type = "LoopBack";
          } else if (isVpnInterface(interfaceName)) {
            type = "Vpn";
          } else if ((wirelessInterfaceNames.contains(interfaceName)) && (!type.equals("WifiLink"))) {
            type = "Wifi";
          }
          networkInterfaceTypes.put(interfaceName, type);
          TbirdLogger.logVerbose("DataUsageProvider", TbirdLogger.format("Interface [%s] => Type [%s]", new Object[] { interfaceName, type }));
        }
      }
    }
    catch (Exception e)
    {
      TbirdLogger.logError("DataUsageProvider", TbirdLogger.format("Problem populating known network interfaces map [%s]", new Object[] { e.getMessage() }));
    }
    finally
    {
      TbirdLogger.logDebug("DataUsageProvider", TbirdLogger.format("<-- appendKnownInterfaceTypes(%d)", new Object[] { Integer.valueOf(networkInterfaceTypes.size()) }));
    }
  }
  
  /**
   * An interface counts as a VPN only when /sys/class/net/<name>/tun_flags exists; the catch
   * covers exceptions from the File check, and the result stays false.
   */
  private boolean isVpnInterface(String interfaceName)
  {
    boolean result = false;
    String filePath = String.format("/sys/class/net/%s/tun_flags", new Object[] { interfaceName });
    try
    {
      File tunFlagsFile = new File(filePath);
      result = tunFlagsFile.exists();
    }
    catch (Exception ignored)
    {
      TbirdLogger.logWarning("DataUsageProvider", TbirdLogger.format("Unable to determine status of interface [%s] could not be read", new Object[] { filePath }));
    }
    return result;
  }
  
  /**
   * Skips the two header lines, then takes the text before the first colon of each row's first
   * token as the name and discards the rest of the row. An IOException is rethrown as
   * IllegalStateException carrying the last token read.
   */
  private List<String> readWirelessInterfaceNames()
  {
    List<String> wirelessInterfaceNames = new ArrayList<>();
    ProcFileReader pfr = null;
    String line = null;
    try
    {
      pfr = new ProcFileReader(new FileInputStream(this.wirelessFile));
      pfr.skipLine();
      pfr.skipLine();
      while (pfr.hasBufferedData())
      {
        line = pfr.readToken();
        if (line.length() > 0)
        {
          String interfaceName = line.substring(0, line.indexOf(":"));
          pfr.skipLine();
          wirelessInterfaceNames.add(interfaceName);
        }
      }
    }
    catch (IOException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", new Object[] { line, e.getMessage() }));
    }
    finally
    {
      if (pfr != null) {
        pfr.close();
      }
    }
    return wirelessInterfaceNames;
  }
  
  /**
   * Runs getprop and keeps only the first output line. The result is null on an IOException or
   * when there is no output, and the caller's isNotEmpty check filters that out. The process is
   * destroyed in every case.
   */
  private String readWifiInterfaceProp()
  {
    Process process = null;
    String line = null;
    try
    {
      process = Runtime.getRuntime().exec("getprop wifi.interface");
      BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
      line = reader.readLine();
    }
    catch (IOException e)
    {
      TbirdLogger.logError("DataUsageProvider", TbirdLogger.format("Error [%s]", new Object[] { e }));
    }
    finally
    {
      if (process != null) {
        process.destroy();
      }
    }
    return line;
  }
  
  /**
   * After a header line, each row is an interface name followed by 16 counters, read in the order
   * total rx/tx bytes and packets, then rx and tx by TCP, UDP and other. Tag, uid and counter set
   * are -1 because the rows are per-interface totals. A missing file or bad number surfaces as
   * IllegalStateException.
   */
  private DataUsageSummary readQtaguidIfaceStats()
  {
    DataUsageSummary usageSummary = new DataUsageSummary(0);
    ProcFileReader pfr = null;
    String interfaceName = null;
    try
    {
      pfr = new ProcFileReader(new FileInputStream(this.qtaguidIfaceStatFmtFile));
      pfr.skipLine();
      while (pfr.hasBufferedData())
      {
        DataUsageCounter usageCounter = new DataUsageCounter();
        usageCounter.setInterfaceName(interfaceName = pfr.readToken());
        usageCounter.setTag(-1);
        usageCounter.setUid(-1);
        usageCounter.setCounterSet(-1);
        usageCounter.setRxBytes(pfr.readLong());
        usageCounter.setRxPackets(pfr.readLong());
        usageCounter.setTxBytes(pfr.readLong());
        usageCounter.setTxPackets(pfr.readLong());
        usageCounter.setRxTcpBytes(pfr.readLong());
        usageCounter.setRxTcpPackets(pfr.readLong());
        usageCounter.setRxUdpBytes(pfr.readLong());
        usageCounter.setRxUdpPackets(pfr.readLong());
        usageCounter.setRxOtherBytes(pfr.readLong());
        usageCounter.setRxOtherPackets(pfr.readLong());
        usageCounter.setTxTcpBytes(pfr.readLong());
        usageCounter.setTxTcpPackets(pfr.readLong());
        usageCounter.setTxUdpBytes(pfr.readLong());
        usageCounter.setTxUdpPackets(pfr.readLong());
        usageCounter.setTxOtherBytes(pfr.readLong());
        usageCounter.setTxOtherPackets(pfr.readLong());
        pfr.skipLine();
        usageSummary.mergeCounter(usageCounter);
      }
    }
    catch (NumberFormatException | IOException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", new Object[] { interfaceName, e.getMessage() }), e);
    }
    finally
    {
      if (pfr != null) {
        pfr.close();
      }
    }
    return usageSummary;
  }
  
  /**
   * This file has no header line. Each row is name, an active flag, four totals, and four more
   * active counters only when the flag is non-zero. skipLine discards whatever is left on the row,
   * so rows with extra columns still stay aligned.
   */
  private DataUsageSummary readIfaceStatAll()
  {
    DataUsageSummary usageSummary = new DataUsageSummary(1);
    ProcFileReader pfr = null;
    String interfaceName = null;
    try
    {
      pfr = new ProcFileReader(new FileInputStream(this.qtaguidIfaceStatAllFile));
      while (pfr.hasBufferedData())
      {
        DataUsageCounter usageCounter = new DataUsageCounter();
        interfaceName = pfr.readToken();
        usageCounter.setInterfaceName(interfaceName);
        usageCounter.setInterfaceType(interfaceType(usageCounter.getInterfaceName()));
        usageCounter.setTag(-1);
        usageCounter.setUid(-1);
        usageCounter.setCounterSet(-1);
        boolean active = pfr.readInt() != 0;
        usageCounter.setRxBytes(pfr.readLong());
        usageCounter.setRxPackets(pfr.readLong());
        usageCounter.setTxBytes(pfr.readLong());
        usageCounter.setTxPackets(pfr.readLong());
        if (active)
        {
          usageCounter.setActiveRxBytes(pfr.readLong());
          usageCounter.setActiveRxPackets(pfr.readLong());
          usageCounter.setActiveTxBytes(pfr.readLong());
          usageCounter.setActiveTxPackets(pfr.readLong());
        }
        pfr.skipLine();
        usageSummary.mergeCounter(usageCounter);
      }
    }
    catch (NumberFormatException | IOException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem parsing interface [%s] [%s]", new Object[] { interfaceName, e.getMessage() }), e);
    }
    finally
    {
      if (pfr != null) {
        pfr.close();
      }
    }
    return usageSummary;
  }
  
  /**
   * Each subdirectory of uid_stat is named by a uid and holds single-number tcp_rcv and tcp_snd
   * files. A missing or unreadable directory makes list() return null, which yields an empty
   * summary rather than an error.
   */
  private DataUsageSummary readUidStats()
  {
    DataUsageSummary usageSummary = new DataUsageSummary(2);
    ProcFileReader rcvReader = null;
    ProcFileReader sndReader = null;
    String dirName = null;
    try
    {
      String[] dirNames = this.uidStatDir.list();
      if (dirNames == null) {
        return usageSummary;
      }
      int dirCount = dirNames.length;
      for (int i = 0; i < dirCount; ++i)
      {
        dirName = dirNames[i];
        File uidStatDir = new File(this.uidStatDir, dirName);
        File rcvFile = new File(uidStatDir, "tcp_rcv");
        File sndFile = new File(uidStatDir, "tcp_snd");
        rcvReader = new ProcFileReader(new FileInputStream(rcvFile));
        sndReader = new ProcFileReader(new FileInputStream(sndFile));
        long rxBytes = rcvReader.readLong();
        long txBytes = sndReader.readLong();
        rcvReader.close();
        sndReader.close();
        // Nulled after closing so the finally block does not close the same readers a second time;
        // if an exception is thrown mid-loop, finally closes whichever one is still open.
        rcvReader = null;
        sndReader = null;
        if ((rxBytes < 0L) || (txBytes < 0L))
        {
          TbirdLogger.logError("DataUsageProvider", TbirdLogger.format("Unexpected negative values in uid stats: rx [%d], tx [%d]", new Object[] { Long.valueOf(rxBytes), Long.valueOf(txBytes) }));
        }
        // Only uids with some traffic become counters, and negative readings are clamped to 0. For
        // example, rx -5 and tx 100 give a counter with rx 0 and tx 100.
        if ((rxBytes > 0L) || (txBytes > 0L))
        {
          DataUsageCounter usageCounter = new DataUsageCounter();
          DataUsageCounter providerCounter;
          usageCounter.setInterfaceName(DataUsageCounter.ALL_INTERFACES);
          usageCounter.setTag(-1);
          // A directory name that is not an integer throws NumberFormatException, which is
          // reported as a parse problem for that directory.
          usageCounter.setUid(Integer.parseInt(dirName));
          usageCounter.setCounterSet(-1);
          usageCounter.setTxBytes(Math.max(0L, txBytes));
          usageCounter.setRxBytes(Math.max(0L, rxBytes));
          // A false result from mergeCounter is treated as a decrease against the stored counter
          // for the same key, and it is only logged.
          if (!usageSummary.mergeCounter(usageCounter))
          {
            providerCounter = usageSummary.findByKey(usageCounter.getKey());
            TbirdLogger.logWarning("DataUsageProvider", TbirdLogger.format("Unexpected DataUsageCounter adjustment. Decreased value detected for %d: %d < %d", usageCounter.getUid(), usageCounter.getTotalBytes(), providerCounter.getTotalBytes()));
          }
        }
        // Logs when either direction is zero, so the log also covers uids skipped above because
        // both readings were zero.
        if ((rxBytes != 0L) && (txBytes != 0L)) {
          continue;
        }
        TbirdLogger.logDebug("DataUsageProvider", "Found a null value. Uid: " + dirName + "" + "Rx: " + rxBytes + ". " + "Tx: " + txBytes);
      }
    }
    catch (NumberFormatException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem parsing [/proc/uid_stat/%s], error [%s]", new Object[] { dirName, e.getMessage() }), e);
    }
    catch (IOException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem reading [/proc/uid_stat/%s], error [%s]", new Object[] { dirName, e.getMessage() }), e);
    }
    finally
    {
      if (rcvReader != null) {
        rcvReader.close();
      }
      if (sndReader != null) {
        sndReader.close();
      }
    }
    return usageSummary;
  }
  
  /**
   * Rows are numbered and must run consecutively from 2, since lastIndex starts at 1; for example,
   * indexes 2, 3, 5 throw at 5 with expected 4. The index check runs before the interface filter,
   * so skipped rows still count toward the sequence.
   */
  private DataUsageSummary readQtaguidStats()
  {
    DataUsageSummary usageSummary = new DataUsageSummary(4);
    ProcFileReader pfr = null;
    int index = 1;
    int lastIndex = 1;
    try
    {
      pfr = new ProcFileReader(new FileInputStream(this.qtaguidStatsFile));
      pfr.skipLine();
      while (pfr.hasBufferedData())
      {
        index = pfr.readInt();
        int expectedIndex = lastIndex + 1;
        if (index != expectedIndex) {
          throw new IllegalStateException(FormatUtil.format("Bad index expected [%d], actual [%d]", new Object[] { Integer.valueOf(expectedIndex), Integer.valueOf(index) }));
        }
        DataUsageCounter usageCounter = new DataUsageCounter();
        usageCounter.setInterfaceName(pfr.readToken());
        // The lookup may rebuild the interface cache for names not seen before, so the first pass
        // over this file can query ConnectivityManager and run getprop.
        String interfaceType = interfaceType(usageCounter.getInterfaceName());
        if ((interfaceType.equals("Wifi")) || (interfaceType.equals("Mobile")))
        {
          // Only Wifi and Mobile rows with tag 0 are parsed; all other rows are dropped by the
          // skipLine below without reading their counters.
          usageCounter.setTag(pfr.readHexValue());
          if (usageCounter.getTag() == 0)
          {
            usageCounter.setUid(pfr.readInt());
            usageCounter.setCounterSet(pfr.readInt());
            usageCounter.setRxBytes(pfr.readLong());
            usageCounter.setRxPackets(pfr.readLong());
            usageCounter.setTxBytes(pfr.readLong());
            usageCounter.setTxPackets(pfr.readLong());
            usageCounter.setRxTcpBytes(pfr.readLong());
            usageCounter.setRxTcpPackets(pfr.readLong());
            usageCounter.setRxUdpBytes(pfr.readLong());
            usageCounter.setRxUdpPackets(pfr.readLong());
            usageCounter.setRxOtherBytes(pfr.readLong());
            usageCounter.setRxOtherPackets(pfr.readLong());
            usageCounter.setTxTcpBytes(pfr.readLong());
            usageCounter.setTxTcpPackets(pfr.readLong());
            usageCounter.setTxUdpBytes(pfr.readLong());
            usageCounter.setTxUdpPackets(pfr.readLong());
            usageCounter.setTxOtherBytes(pfr.readLong());
            usageCounter.setTxOtherPackets(pfr.readLong());
            usageCounter.setInterfaceType(interfaceType);
            usageSummary.mergeCounter(usageCounter);
          }
        }
        pfr.skipLine();
        lastIndex = index;
      }
    }
    catch (NumberFormatException | IOException e)
    {
      throw new IllegalStateException(FormatUtil.format("Problem parsing index [%d] [%s]", new Object[] { Integer.valueOf(index), e.getMessage() }), e);
    }
    finally
    {
      if (pfr != null) {
        pfr.close();
      }
    }
    return usageSummary;
  }
  
  /**
   * Needs API 23 and PACKAGE_USAGE_STATS. Failures are counted per one-hour window (3600000 ms),
   * and the window restarts on the first check after it expires. For example, the fifth failure
   * inside a window blocks further queries until the window expires.
   */
  private boolean canUseNetworkStatsManager()
  {
    if ((Build.VERSION.SDK_INT >= 23) && (hasPermission("android.permission.PACKAGE_USAGE_STATS")))
    {
      long currentTimeMillis = System.currentTimeMillis();
      if ((this.attributionWindowStart == 0L) || (currentTimeMillis - this.attributionWindowStart > 3600000L))
      {
        this.attributionWindowStart = currentTimeMillis;
        this.attributionFailures = 0;
      }
      return this.attributionFailures < 5;
    }
    return false;
  }
  
  /**
   * Timestamps are converted to whole day numbers since the epoch. For example, endTime
   * 1000000000000 gives day 11574, and a start 86400000 ms earlier gives 11573. Wifi is queried
   * first, and mobile only if wifi did not report a failure.
   */
  private DataUsageSummary queryNetworkStatsManager(long startTime, long endTime)
  {
    TbirdLogger.logDebug("DataUsageProvider", "queryNetworkStatsManager");
    if (!canUseNetworkStatsManager()) {
      return null;
    }
    DataUsageSummary usageSummary = new DataUsageSummary(3);
    int startDay = (int)(startTime / 86400000L);
    int endDay = (int)(endTime / 86400000L);
    boolean attributionFailed = collectNetworkStats(1, startDay, endDay, usageSummary);
    if (!attributionFailed) {
      attributionFailed = collectNetworkStats(0, startDay, endDay, usageSummary);
    }
    if (attributionFailed)
    {
      ++this.attributionFailures;
      // Each failed attribution also saves an install tag on the primary entity, in addition to
      // counting toward the hourly limit.
      this.registry.getEntityStore().saveInstallTag(this.registry.getPrimaryEntity(), "NetworkStatsAttributionException");
    }
    return usageSummary;
  }
  
  // Returns true only when a NullPointerException interrupted the query
  @TargetApi(23)
  private boolean collectNetworkStats(int networkType, int startDay, int endDay, DataUsageSummary usageSummary)
  {
    boolean attributionFailed = false;
    NetworkStats networkStats = null;
    NetworkContextMonitor networkContextMonitor = (NetworkContextMonitor)this.registry.getCounter(1);
    // Type 1 is reported as Wifi with an empty subscriber id; any other type is Mobile and uses
    // the subscriber id from the registry's NetworkContextMonitor.
    String interfaceType = networkType == 1 ? "Wifi" : "Mobile";
    String subScriberId = networkType == 1 ? "" : networkContextMonitor.getSubscriberId();
    // Covers at most the last eight days up to endDay. With startDay 11573 and endDay 11574,
    // firstDay is 11573 and two daily buckets are queried. If startDay is after endDay, the loop
    // runs once, for endDay.
    int firstDay = Math.max(endDay - 7, startDay);
    for (int day = Math.min(endDay, firstDay); day <= endDay; ++day)
    {
      long bucketStart = day * 24L * 3600L * 1000L;
      long bucketEnd = bucketStart + 24L * 3600L * 1000L;
      try
      {
        networkStats = networkStatsManager().querySummary(networkType, subScriberId, bucketStart, bucketEnd);
        // The registry's cancel flag stops reading buckets for the current day, but the loop still
        // goes on to the next day.
        while ((networkStats.hasNextBucket()) && (!this.registry.isCancelled()))
        {
          NetworkStats.Bucket bucket = new NetworkStats.Bucket();
          networkStats.getNextBucket(bucket);
          int uid = bucket.getUid();
          if (uid != NetworkStats.Bucket.UID_REMOVED)
          {
            long rxBytes = bucket.getRxBytes();
            long txBytes = bucket.getTxBytes();
            // Tethering traffic is moved to the uid of the anyTethering app entry so it is
            // attributed like an app; buckets for removed uids are skipped entirely.
            if (uid == NetworkStats.Bucket.UID_TETHERING) {
              uid = AppRegistry.AppEntry.anyTethering.getUid();
            }
            if ((rxBytes > 0L) || (txBytes > 0L))
            {
              // Each counter carries its day number and is added rather than merged, so the same
              // uid can appear once per day per network type.
              DataUsageCounter counter = new DataUsageCounter(day);
              counter.setInterfaceName(interfaceType);
              counter.setTag(-1);
              counter.setUid(uid);
              counter.setCounterSet(-1);
              counter.setTxBytes(Math.max(0L, txBytes));
              counter.setRxBytes(Math.max(0L, rxBytes));
              counter.setInterfaceType(interfaceType);
              usageSummary.addCounter(counter);
            }
          }
        }
      }
      catch (RemoteException | java.lang.SecurityException e)
      {
        TbirdLogger.logError("DataUsageProvider", "Caught a RemoteException. e: " + e.getMessage());
        attributionFailed = false;
        break;
      }
      catch (NullPointerException e)
      {
        TbirdLogger.logError("DataUsageProvider", "Caught a NullPointerException. e: " + e.getMessage());
        attributionFailed = true;
        break;
      }
      finally
      {
        // Closed and cleared after each day so the next query starts fresh and nothing stays open
        // after a break.
        if (networkStats != null) {
          networkStats.close();
          networkStats = null;
        }
      }
    }
    return attributionFailed;
  }
  
  /**
   * On a cache miss the whole map is rebuilt and merged in. A name still missing after that gets a
   * fallback type, with "Unknown" as the default, and the fallback is cached, so later lookups of
   * that name do not rebuild the map.
   */
  @Override
  public String interfaceType(String interfaceName)
  {
    if (this.interfaceTypes == null) {
      this.interfaceTypes = buildInterfaceTypeMap();
    } else if (!this.interfaceTypes.containsKey(interfaceName)) {
      this.interfaceTypes.putAll(buildInterfaceTypeMap());
    }
    String interfaceType = (String)this.interfaceTypes.get(interfaceName);
    if (interfaceType == null)
    {
      interfaceType = NetworkTypes.resolveInterfaceTypeOrDefault(interfaceName, "Unknown");
      this.interfaceTypes.put(interfaceName, interfaceType);
    }
    return interfaceType;
  }
  
  /**
   * The service handle is fetched lazily on first use and reused for every later query.
   */
  @TargetApi(23)
  private NetworkStatsManager networkStatsManager()
  {
    if (this.networkStatsManager == null)
    {
      this.networkStatsManager = ((NetworkStatsManager)this.registry.getContext().getSystemService("netstats"));
      TbirdLogger.logInfo("DataUsageProvider", "getSystemService() -> NETWORK_STATS_SERVICE");
    }
    return this.networkStatsManager;
  }
  
  /**
   * Counts a permission as granted only when PermissionsUtil.checkPermission returns 1.
   */
  private boolean hasPermission(String permission)
  {
    return PermissionsUtil.checkPermission(this.registry.getContext(), permission) == 1;
  }
}
