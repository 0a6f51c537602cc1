/*
 * Picks which app's push service should run on the device, and starts, restarts or schedules that
 * service. Each app stores a numeric priority under "priority" in its "<package>.push_sync"
 * preference file. getPrioritySerial builds that number from the push version, two flags and a
 * receiver count, and updateServiceInfo writes it. The ranking methods open peer apps' files
 * through package contexts and keep only packages whose service checkServiceDeploy reports as
 * enabled. isRunningNormal compares the ranked result with the services actually running. Because
 * IS_COMPETE_CLOSE is fixed at true, queries stay within the calling app and the cross-package
 * ranking branches do not run.
 */
package cn.evledex.pns.helper;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.evledex.pns.data.constant.PushAction;
import cn.evledex.pns.util.MetaDateUtils;
import cn.evledex.pns.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

public final class Utility {
    
    private static final String TAG = "Utility";
    
    /**
     * Class name of the push service. Manifest entries are matched against it exactly,
     * startService uses it to address the service explicitly, and queryRunningServicePackages
     * matches running services against it by substring.
     */
    public static final String PNS_SERVICE_NAME = "cn.evledex.pns.service.RPushService";

    public static final String PNS_RECEIVER_NAME = "cn.evledex.pns.service.PushReceiver";

    private static final String PRIORITY_SERVICE = "priority";

    /**
     * A service filter for this action marks an app as a possible push host. It is always queried
     * with GET_DISABLED_COMPONENTS, so disabled declarations are still returned and judged
     * afterwards.
     */
    private static final String PNS_COMPETE_SERVICE = "cn.evledex.pns.action.RichPush";

    private static final String PNS_COMPETE_RECEIVER = "cn.evledex.pns.intent.BIND_SYNC";

    /**
     * Fixed switch. While it is true, service queries are pinned to the calling package,
     * queryCompetitorReceiver returns an empty list, and every branch that ranks other packages is
     * skipped.
     */
    private static final boolean IS_COMPETE_CLOSE = true;

    public static boolean isCompeteClose() {
        return IS_COMPETE_CLOSE;
    }

    /**
     * 通过Intent查询有权响应该服务的应用
     */
    @SuppressWarnings("deprecation")
    public static List<ResolveInfo> queryCompetitorService(Context context){
        // Returns null only when there is no PackageManager. If the query throws, the result is
        // this empty list; otherwise it is whatever the query returns.
        List<ResolveInfo> servicesList = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(PNS_COMPETE_SERVICE);
        try{
            PackageManager pm = context.getPackageManager();
            if (pm == null){
                return null;
            }
            // With competition closed, only services declared by the calling app itself can match.
            if (isCompeteClose() == true){
                intent.setPackage(context.getPackageName());
            }
            servicesList = pm.queryIntentServices(intent, PackageManager.GET_DISABLED_COMPONENTS |  PackageManager.GET_INTENT_FILTERS);
        } catch (Exception e){
            PNSLoger.e(TAG, "error:" + e.getMessage());
        }
        return servicesList;
    }

    /**
     * 通过Intent查询有权响应该广播的应用
     */
    @SuppressWarnings("deprecation")
    public static List<ResolveInfo> queryCompetitorReceiver(Context context){
        // Starts empty, so callers get an empty list rather than null when competition is closed
        // or the query throws. Null is returned only when there is no PackageManager.
        List<ResolveInfo> receiverList = new ArrayList<ResolveInfo>();
        Intent intent = new Intent(PNS_COMPETE_RECEIVER);
        try{
            if(isCompeteClose() == false){
                PackageManager pm = context.getPackageManager();
                if (pm == null){
                    return null;
                }
                receiverList = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS |  PackageManager.GET_INTENT_FILTERS);
            }
        } catch (Exception e){
            PNSLoger.e(TAG, "error:" + e.getMessage());
        }
        return receiverList;
    }

    /*
     * PNS服务所属应用判断服务是否被禁用
     * 优先级：
     * 1、PackageManager.setComponentEnabledSetting()
     * 2、AndroidMainifest.Enabled
     * 3、AndroidMainifest.Exported
     * 
     * @param context  应用Context
     * @return true表示开放，false表示不开放
     */
    @SuppressWarnings("deprecation")
    public static boolean checkServiceDeploy(Context context, String pkgName) {
        boolean isEnabled = false;
        List<ResolveInfo> serviesList = new ArrayList<ResolveInfo>();  
        
        PackageManager pkgManager = null;
        try{
            pkgManager = context.getPackageManager();
            if (pkgManager == null){
                return isEnabled;
            }
            Intent intent = new Intent(PNS_COMPETE_SERVICE);
            intent.setPackage(pkgName);
            serviesList = pkgManager.queryIntentServices(intent, PackageManager.GET_DISABLED_COMPONENTS | PackageManager.GET_INTENT_FILTERS);
        }catch (Exception e){
            PNSLoger.e(TAG, "error:" + e.getMessage());
        }
        // The manifest enabled flag is taken from the first entry whose class is the push service.
        // With competition open, that entry must also be exported, otherwise it leaves the flag
        // false.
        boolean isServiceEnabled = false;
        for (ResolveInfo service : serviesList){
            if (service.serviceInfo.name.equals(PNS_SERVICE_NAME) && (isCompeteClose() == true || service.serviceInfo.exported == true)){
        		isServiceEnabled = service.serviceInfo.enabled;
                break;
            }
        }
        
        // Reads the runtime state set through setComponentEnabledSetting. This state takes
        // priority over the manifest values collected above.
        int state = pkgManager.getComponentEnabledSetting(new ComponentName(pkgName, PNS_SERVICE_NAME));
        
        // An ENABLED runtime state wins on its own, DEFAULT defers to the manifest flag, and
        // DISABLED or any other state gives false. Example: DEFAULT with a manifest enabled=false
        // gives false; ENABLED with the same manifest gives true.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                || (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT && isServiceEnabled == true)){
            isEnabled = true;
        }
        
        return isEnabled;
    }

    /*
     * 校验应用签名一致性
     * 
     * @param context  当前Context
     * @param packageName 比较签名的包名
     * @return true表示一致，false表示不一致
     */
    public static boolean checkSignatures(Context context, String packageName){
        // Only checks that signatures can be read for the package. A null result is the one
        // failure case; nothing is compared with the caller's own signatures here.
        if (PackageUtils.getPackageSignatures(context, packageName) == null){
            return false;
        }
        return true;
    }

    /**
     * 获取拥有服务开放权限的Package
     * 
     * @param context Context
     * @return 有权开放服务的应用，无权应用为null
     */
    public static String getServiceEnablePackage(Context context){
        // While competition is closed this is always the caller's own package. The method returns
        // null when either the signature check or the deploy check fails.
        String pkgName = "";
        if (isCompeteClose() == true){
            pkgName = context.getPackageName();
        } else{
            pkgName = PushSetting.getPackageName(context);
        }
        boolean isRight = checkSignatures(context, pkgName);
        if (isRight == true){
            if (checkServiceDeploy(context, pkgName)){
                return pkgName;
            } else{
                PNSLoger.d(TAG, "The Highest priority Service: " + pkgName + " is disabled,Maybe use setComponentEnabledSetting method");
                pkgName = null;
            }

        } else{
            pkgName = null;
        }
        return pkgName;
    }
    
    public static Context createPackageContext(final Context context, final String packageName) {
        Context packageContext = null;
        // A null or empty name skips creation and returns null. CONTEXT_IGNORE_SECURITY allows a
        // context for another app to be built so its preference file can be opened. Any failure is
        // logged and also gives null.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                packageContext = context.createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY);//创建一个包的上下文
            } catch (Exception e) {
                PNSLoger.e(TAG, "error:" + e.getMessage());
            }
        }
        return packageContext;
    }

    /**
     * 获取本机中拥有最高优先级Service的应用包名
     * 
     * @param context Context
     * @return 拥有最高优先级的应用包名
     */
    public static String getHighPriorityApp(final Context context, final String initPkg){
    	List<ResolveInfo> receiverList = queryCompetitorReceiver(context.getApplicationContext());
        String highPriorityPkg = initPkg;
        long curLong = 0;
        // Ranking only runs when competition is open and more than one package answers the sync
        // action. In every other case initPkg is returned unchanged.
        if (isCompeteClose() == false && receiverList != null && receiverList.size() > 1){
            // Ties are broken in favour of the package recorded by PushSetting, which becomes the
            // leader only if its service is deployed.
            String curPkg = PushSetting.getPackageName(context);
            for (ResolveInfo resolveInfo : receiverList){
                String pkgName = resolveInfo.activityInfo.packageName;
                SharedPreferences sharedPreferences = null;
                Context packageContext = null;
                try {
                    packageContext = createPackageContext(context, pkgName);//创建一个包的上下文
                    // If createPackageContext returned null, this call throws. The exception is
                    // caught, and the null preferences then cause the package to be skipped below.
                    sharedPreferences = packageContext.getSharedPreferences(pkgName + ".push_sync", Context.MODE_PRIVATE);
                } catch (Exception e) {
                    PNSLoger.e(TAG, "create packagecontext exception: " + e.getMessage());
                }

                if (sharedPreferences == null) {
                    PNSLoger.w(TAG, "App:" + pkgName + " doesn't init Version!");
                    continue;
                }
                // A missing key reads as 0. Since curLong also starts at 0, such an app can only
                // take the lead through the tie rule below.
                long priority = sharedPreferences.getLong(PRIORITY_SERVICE, 0L);
                // A strictly higher priority replaces the leader only if that package's service
                // passes checkServiceDeploy. Example: from 0, A reads 40 and is enabled, so A
                // leads at 40; B then reads 40 but is not the PushSetting package, so A stays.
                if (priority > curLong){
                    PNSLoger.d(TAG, "Find more higher priority pkg : " + pkgName + " priority = " + priority + ",Current highest priority pkg : "
                            + highPriorityPkg + " priority = " + curLong);
                    boolean isEnable = checkServiceDeploy(packageContext, pkgName);
                    if (isEnable){
                        highPriorityPkg = pkgName;
                        curLong = priority;
                    } else{
                        PNSLoger.d(TAG, pkgName + "push service is disabled");
                    }
                } else if(priority == curLong){
                	if(pkgName.equals(curPkg) && checkServiceDeploy(packageContext, pkgName)){
                		highPriorityPkg = pkgName;
                        curLong = priority;
                	}
                }
            }
            PNSLoger.d(TAG, "Current highest priority Push PackageName: " + highPriorityPkg);
        }
        return highPriorityPkg;
    }
    public static String getHighPriorityApp(final Context context){
    	return getHighPriorityApp(context, context.getPackageName());
    	}

    public static long getHighProiorityLong(final Context context){
        String highPriorityPkg = context.getPackageName();
        String curPkg = highPriorityPkg;
        long curLong = 0;
        // While competition is closed this list is empty, so the method returns 0 without ranking
        // anything.
        List<ResolveInfo> receiverList = queryCompetitorReceiver(context.getApplicationContext());
       
        //当前应用可以完成优先级排序
        if (receiverList.size() > 1){
            // Ranking starts from the caller's own stored priority instead of 0. A peer must beat
            // or tie that value to change the result, and the winning number, not the package, is
            // returned.
            curLong = PushHelper.SyncSharedPreferences.getServicePriority(context);
            curPkg = PushSetting.getPackageName(context);
            for (ResolveInfo resolveInfo : receiverList){
                String pkgName = resolveInfo.activityInfo.packageName;
                SharedPreferences sharedPreferences = null;
                Context packageContext = null;
                try {
                    packageContext = createPackageContext(context, pkgName);//创建一个包的上下文
                    sharedPreferences = packageContext.getSharedPreferences(pkgName + ".push_sync", Context.MODE_PRIVATE);
                } catch (Exception e) {
                    PNSLoger.e(TAG, "create packagecontext exception: " + e.getMessage());
                }
                if (sharedPreferences == null) {
                    PNSLoger.w(TAG, "App:" + pkgName + " doesn't init Version!");
                    continue;
                }
                long priority = sharedPreferences.getLong(PRIORITY_SERVICE, 0L);
                if (priority > curLong){
                    PNSLoger.d(TAG, "Find more higher priority pkg : " + pkgName + " priority = " + priority + ",Current highest priority pkg : "
                            + highPriorityPkg + " priority = " + curLong);
                    boolean isEnable = checkServiceDeploy(packageContext, pkgName);
                    if (isEnable){
                        highPriorityPkg = pkgName;
                        curLong = priority;
                    } else{
                        PNSLoger.d(TAG, pkgName + "push service is disabled");
                    }
                } else if (curLong == priority){
                    if (pkgName.equals(curPkg) && checkServiceDeploy(packageContext, pkgName)){
                        highPriorityPkg = pkgName;
                        curLong = priority;
                    }
                }
            }
            PNSLoger.d(TAG, "Current highest priority Push PackageName: " + highPriorityPkg + "Highest Priority is " + curLong);
        }
        return curLong;
    }
    
    public static long getPriorityLong(final Context context){
        // Reads the caller's own stored priority. It is 0 if updateServiceInfo has never written
        // one.
        return context.getSharedPreferences(context.getPackageName() + ".push_sync", Context.MODE_PRIVATE).getLong(PRIORITY_SERVICE, 0);
    }
    
    public static long getPriorityLongByPackage(final Context context, final String packageName){
        // Stays 0 for a null context, an empty name, an unavailable package context, or any
        // exception while reading the file.
        long priority = 0;
        if(context != null && !TextUtils.isEmpty(packageName))  {
            try{
                Context c = createPackageContext(context, packageName);
                if(c != null){
                    SharedPreferences sp = c.getSharedPreferences(packageName + ".push_sync", Context.MODE_PRIVATE);
                    if(sp != null){
                        priority = sp.getLong(PRIORITY_SERVICE, 0);
                    }
                }
            } catch (Exception e) {
                PNSLoger.e(TAG, "create packagecontext exception: " + e.getMessage());
            }
        }
        return priority;
    }
    
    

    /**
     * 从某一个应用中查询某一个action的intentfilter的name
     * 
     * @param context Context
     * @param pkgName 服务所在应用的包名
     * @return 当服务不存在时则返回null
     */
    @SuppressWarnings("deprecation")
    public static String queryComponentName(Context context, String pkgName, String action){
        if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(action)){
            return null;
        }
        String receiverName = null;

        Intent intent = new Intent(action);
        intent.setPackage(pkgName);

        try{
            PackageManager pm = context.getPackageManager();
            if (pm == null){
                return null;
            }
            // Disabled receivers are included. When several receivers in the package handle the
            // action, only the first one returned by PackageManager is used.
            List<ResolveInfo> receiverList = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS |  PackageManager.GET_INTENT_FILTERS);
            if (receiverList != null && receiverList.size() > 0){
                receiverName = receiverList.get(0).activityInfo.name;
            }
        } catch (Exception e){
            PNSLoger.e(TAG, "error:" + e.getMessage());
            return null;
        }
        return receiverName;
    }

    /**
     * 查询运行中的服务所属的应用包名（PNS服务）
     * 
     * @param context
     * @return 正在运行中的服务所属应用集合
     */
    public static List<String> queryRunningServicePackages(Context context){
        List<String> pkgList = new ArrayList<String>();
        try{
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager == null)
            	PNSLoger.e(TAG,"ActivityManager is null !!!");

            // ServiceHelper.MAX_NUM caps how many running services are scanned.
            List<ActivityManager.RunningServiceInfo> runnServs = activityManager.getRunningServices(ServiceHelper.MAX_NUM);
            if (runnServs == null || runnServs.isEmpty())
            	PNSLoger.e(TAG,"runnServs is null !!!");
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runnServs){
                String className = runningServiceInfo.service.getClassName();

                // With competition closed, the list holds at most the caller's package and the
                // method returns as soon as that package's service is found. With competition
                // open, each running push service adds its package, so duplicates are possible.
                if (className.contains(Utility.PNS_SERVICE_NAME)){
                    if (isCompeteClose() == true){
                        String pkgName = runningServiceInfo.service.getPackageName();
                        if (pkgName.equals(context.getPackageName())){
                            pkgList.add(context.getPackageName());
                            return pkgList;
                        }
                    } else{
                        pkgList.add(runningServiceInfo.service.getPackageName());
                    }
                }
            }
        } catch (Exception e){
            // Any exception returns the packages collected up to that point.
            PNSLoger.e(TAG, "error:" + e.getMessage());
            return pkgList;
        }
        return pkgList;
    }

    /**
     * 更新服务信息
     * @param context
     * @param init 是否强制更新优先级
     * @param request 是否检查并启动服务
     */
    public static void updateServiceInfo(final Context context, final boolean init, final boolean request){
    	// 更新服务优先级，按需启动服务
        PNSLoger.d(TAG,context.getPackageName() + ": updateServiceInfo isForce = " + init + ",isSend = " + request);
        SharedPreferences pstSharedPreferences = PushHelper.PstSharedPreferences.getPstSharedPreferences(context, Context.MODE_PRIVATE);
        boolean isUpdate;
        int currentAppVersion = PackageUtils.getPackageVersion(context, context.getPackageName());
        int oldAppversion = pstSharedPreferences.getInt("pr_app_v", 0);

        // Example: a first run stores 0 against an installed version code of 12, so the priority
        // is rewritten; a stored 12 against an installed 12 is skipped unless init is true.
        isUpdate = oldAppversion < currentAppVersion ? true : false;

        if (isUpdate || init){
            SharedPreferences.Editor editor = PushHelper.SyncSharedPreferences.getSyncSharePreferences(context).edit();
            
            // 根据服务可用情况更新优先级
            if(isDisableService(context)){
            	editor.putLong(PRIORITY_SERVICE, 0L);
            }else{
                editor.putLong(PRIORITY_SERVICE, getPrioritySerial(context));
            }
            editor.putInt("version", PushHelper.getVersion());
            // commit writes synchronously. The new priority is therefore stored before the version
            // marker below and before checkAndStartService runs.
            editor.commit();

            // Storing the installed version code after the priority means the next call skips the
            // rewrite until the app version rises or init is passed.
            SharedPreferences.Editor myEditor = pstSharedPreferences.edit();
            myEditor.putInt("pr_app_v", currentAppVersion);
            myEditor.commit();
        }

        if (request){
            ServiceHelper.checkAndStartService(context);
        }
    }

    /**
     * 更新服务信息（不启动服务）
     */
    public static void updateServiceInfo(final Context context){
        updateServiceInfo(context, false, false);
    }
    
    /**
     * 判断是否不使用PNS服务
     * 1. 通过PstSharedPreferences权限手动配置
     * 2. 通过AndroidMainfest.xml配置
     */
    public static boolean isDisableService(Context context) {
    	final String packageName = context.getPackageName();
        String serviceEnable = PushHelper.PstSharedPreferences.getServiceEnable(context);
        boolean isDisableService = false;
        
        // A preference value of "enabled" or "disabled" overrides the manifest. Any other value,
        // including null, falls through to the "DisableService" meta-data.
        if("enabled".equals(serviceEnable)) {
            isDisableService = false;
        }else if("disabled".equals(serviceEnable)) {
            isDisableService = true;
        }else {
            isDisableService =  MetaDateUtils.getMetaDataBoolean(context, packageName, "DisableService");        
        }
        PNSLoger.d(TAG, "--- isDisableService : " + isDisableService);
        return isDisableService;
    }

    /**
     * 返回服务优先级值, 0:本应用为禁用PNS服务应用
     */
    public static long getPrioritySerial(Context context) {
        // 服务优先级组成：版本号左移后依次加入是否内部应用、是否系统级应用各1位，最后加上权限值
        long priority = 0;
        long version = PushHelper.getVersion();
        final String packageName = context.getPackageName();
        
        // Overall the result equals version<<4, plus internal<<2, plus system<<1, plus the
        // permission value. Example: version 3, internal, not system, all four receivers: 3<<2=12,
        // +1=13, <<1=26, <<1=52, +4=56.
        priority = priority + (version << 2);
        
        if(isInternalApp(context, packageName)) {
            PNSLoger.d(TAG, "--- get " + packageName + " PrioritySerial, internal app");
            priority+=1;
        }
        
        priority = priority << 1;
        if(isSystemApp(context, packageName)) {
            PNSLoger.d(TAG, "--- get " + packageName + " PrioritySerial, system app");
            priority+=1;
        }
        
        priority = priority << 1;
        // getPermissionValue adds 0 to 4 here.
        priority += getPermissionValue(context);
        
        return priority;
    }
    
    /**
     * 是否内部jar包开发的应用
     */
    private static boolean isInternalApp(Context context, String packageName) {
        return MetaDateUtils.getMetaDataBoolean(context, packageName, "isRichApp");
    }
    
    /**
     * 是否是系统级应用
     * @param context
     * @param packageName
     * @return
     */
    private static boolean isSystemApp(Context context, String packageName) {
        return PackageUtils.isSystemApp(context, packageName);
    }
    

    /**
     * 为反射所需的权限控制标示优先级
     * 反射所需权限包括：
     * android.intent.action.USER_PRESENT
     * android.intent.action.MEDIA_MOUNTED
     * android.intent.action.ACTION_POWER_CONNECTED
     * android.intent.action.ACTION_POWER_DISCONNECTED 
     */
    static int getPermissionValue(Context context) {
        int value = 0;
        // Each of the four system broadcasts adds 1 when the push receiver class in this app
        // declares a filter for it. The result therefore ranges from 0 to 4.
        if(checkpermission(context, Intent.ACTION_USER_PRESENT, Utility.PNS_RECEIVER_NAME, true)) {
            value+=1;
        }
        if(checkpermission(context, Intent.ACTION_MEDIA_MOUNTED, Utility.PNS_RECEIVER_NAME, true)) {
            value+=1;
        }
        if(checkpermission(context, Intent.ACTION_POWER_CONNECTED, Utility.PNS_RECEIVER_NAME, true)) {
            value+=1;
        }
        if(checkpermission(context, Intent.ACTION_POWER_DISCONNECTED, Utility.PNS_RECEIVER_NAME, true)) {
            value+=1;
        }
        
        return value;
    }
    
    @SuppressWarnings("deprecation")
    private static boolean checkpermission(Context context, String action,
            String name, boolean isReceiver) {
        // Only receiver mode is used by this class. It returns true when a receiver in the
        // caller's package with the given class name matches the action, disabled receivers
        // included. It returns false on no match, no PackageManager or an exception.
        boolean packageExported = false;
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null)
                return packageExported;
            List<ResolveInfo> receivers = null;
            if (isReceiver)
                receivers = pm.queryBroadcastReceivers(intent, PackageManager.GET_DISABLED_COMPONENTS
                        | PackageManager.GET_INTENT_FILTERS);
            else
                receivers = pm.queryIntentServices(intent, PackageManager.GET_DISABLED_COMPONENTS
                        | PackageManager.GET_INTENT_FILTERS);

            if (receivers == null || receivers.size() < 1)
                return packageExported;

            for (ResolveInfo resolveinfo : receivers) {
                if (isReceiver) {
                    if (name.equals(resolveinfo.activityInfo.name)) {
                        packageExported = true;
                        break;
                    }
                } else {
                    if (name.equals(resolveinfo.activityInfo.name)) {

                        getComponentEnabledSetting( context, name);

                        if (resolveinfo.serviceInfo.exported == false)
                            packageExported = false;
                        else
                            packageExported = true;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            PNSLoger.e(TAG, "error: " + e.getMessage());
        }
        return packageExported;
    }

    /**
     * 获取指定组件的启用状态
     */
    private static int getComponentEnabledSetting(Context context,String name) {
        return PackageUtils.getComponentEnabledSetting(context, name);
    }

    /**
     * 判断本机平台运行是否正常
     * 公式：最高优先级应用的PNS Service正在运行，且当前应用优先级不高于最高优先级即为正常
     * @param context 当前Context
     * @return
     */
    public static boolean isRunningNormal(final Context context){
        // 拿到优先级最高的pkg
    	final String highPriorityPkg = getHighPriorityApp(context);
    	
        PNSLoger.d(TAG, "Current highest pkgname is : " + highPriorityPkg);
        List<String> servicePkgList = queryRunningServicePackages(context);
        
        //服务运行状态
        boolean serviceRunningSatus = false;
        
        int count = 0;
        for (final String servicePkg : servicePkgList){
            // Matching uses contains, so a running package whose name includes the leader's name
            // also counts.
            if (servicePkg.contains(highPriorityPkg)){
                count++;
            }
        }
        if (count != 0){
            serviceRunningSatus = true;
            // With competition open, the caller is also judged abnormal when its own priority
            // exceeds the ranked maximum. Example: its own 56 against a best of 40 gives false.
            if (isCompeteClose() == false){
                long priorityLong = getPriorityLong(context);
                PNSLoger.d(TAG, "Current priority is : " + priorityLong);
                long highProiorityLong = getHighProiorityLong(context);
                PNSLoger.d(TAG, "Current highest priority is : " + highProiorityLong);
                if (priorityLong > highProiorityLong){
                    serviceRunningSatus = false;
                }
            }

        } else{
            serviceRunningSatus = false;
        }
        return serviceRunningSatus;
    }
    
    /**
     * 设置定时来发送Intent
     * @param context
     * @param intent
     * @param interval
     */
    public static void setAlarmForSendInent (final Context context, final Intent intent, final long interval){
        PNSLoger.d(TAG, " setAlarmForSendIntent : \r\n" + intent);
        // FLAG_CANCEL_CURRENT with request code 0, followed by cancel and set, keeps a single
        // pending alarm for each matching intent. ELAPSED_REALTIME counts time since boot and does
        // not wake the device, so delivery may wait until the device is awake.
        PendingIntent pintent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pintent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + interval, pintent);
    }
    
    /**
     * 设置定时发送重新启动服务的消息
     * @param context
     * @param interval
     */
    public static void setAlarmForRestart(final Context context, final long interval) {
        PNSLoger.d(TAG, "setAlarmForRestart");
        Context appContext = context.getApplicationContext();
        Intent intent = ServiceHelper.createIntent(appContext);
        // Makes the restart intent explicit by addressing the receiver in this app that handles
        // the intent's action, as found by queryComponentName.
        intent.setClassName(appContext.getPackageName(), queryComponentName(appContext, appContext.getPackageName(), intent.getAction()));
        setAlarmForSendInent(appContext, intent, interval);
    }
    
    private static void startService(Context context, Intent session, String pkgName) {
    	if(!TextUtils.isEmpty(pkgName)){
    		session.setPackage(pkgName);
    	}
    	try {
			// With a package name, the push service class is started directly. If that throws, the
			// code falls back to the package's receiver for the session action, then to a plain
			// broadcast. With an empty name, both targeted steps are skipped because
			// queryComponentName returns null for it.
			if (!TextUtils.isEmpty(pkgName)) {
				session.setClassName(pkgName, PNS_SERVICE_NAME);
				context.startService(session);
				PNSLoger.d(TAG, "startPushService by startService,Package name is " + pkgName);
				return;
			}
		} catch (final Exception e) {
			PNSLoger.d(TAG, "START SERVICE E: " + e);
		}
        try {
            final String receiverName = queryComponentName(context, pkgName, session.getAction());
            if (!TextUtils.isEmpty(receiverName)) {
            	session.setClassName(pkgName, receiverName);
                context.sendBroadcast(session);
                PNSLoger.d(TAG, "startPushService by sendBroadcast,Package name is " + pkgName);
                return;
            }
        } catch (final Exception e) {
            PNSLoger.d(TAG, "START SERVICE E-2: " + e);
        }
        // Last resort: the intent is broadcast as it stands, still limited to the package when one
        // was set above.
        context.sendBroadcast(session);
        PNSLoger.d(TAG, "startPushService by sendBroadcast all");
    }
    
    /**
     * 启动当前应用的PNS服务
     */
    public static void startService(final Context context, final Intent session) {
    	startService(context, session, context.getPackageName());
    }
    

    /**
     * 向指定应用发送重启服务的广播
     * @param context
     */
    public static void stopService(final Context context, final String packageName) {

        // Sends a METHOD_RESTART broadcast rather than stopping a service directly. The sender's
        // priority travels in the "priority" extra.
        Intent broadCastIntent = ServiceHelper.createIntent(context);
        broadCastIntent.putExtra(PushAction.EXTRA_METHOD, PushAction.METHOD_RESTART);
        
        // 目标应用为服务开放应用时使用最大优先级
        if(!TextUtils.isEmpty(packageName) && packageName.equals(getServiceEnablePackage(context))) {
            // When the target is the package allowed to host the service, Long.MAX_VALUE is sent
            // so the request carries the highest possible number; otherwise the caller's stored
            // priority goes out.
            broadCastIntent.putExtra(PRIORITY_SERVICE, Long.MAX_VALUE);
        }else {
            broadCastIntent.putExtra(PRIORITY_SERVICE, getPriorityLong(context));
        }
        
        // A null name leaves the broadcast addressed to every receiver of the action.
        if(packageName!=null) {
            broadCastIntent.setPackage(packageName);
        }
        context.sendBroadcast(broadCastIntent);
    }

    /**
     * 判断当前应用的指定服务是否在运行（flags不为0）
     * @param context 当前Context
     * @param className PNS服务名称
     * @return 正在运行返回true，否则false
     */
    public static boolean isRunningService(Context context, String className) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        boolean isRunningService = false;

        // Scans at most 200 running services. A match needs the class name, a nonzero flags value
        // and the caller's own package.
        List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(200);

        for (int i = 0; i < serviceList.size(); i++) {
            ActivityManager.RunningServiceInfo serviceInfo = serviceList.get(i);

            if (serviceInfo.service.getClassName().equals(className) && serviceInfo.flags != 0
                    && serviceInfo.service.getPackageName().equals(context.getPackageName())) {
                isRunningService = true;
                break;
            }
        }
        return isRunningService;
    }


    /**
     * @return 判断是否魅族（Flyme）或小米系统
     */
    public static boolean isRedirecctionSystem() {
        // Lower-cases the model, display and manufacturer strings and checks each against a fixed
        // prefix. Any single match returns true.
        if (Build.MODEL.toLowerCase().startsWith("meizu") || Build.DISPLAY.toLowerCase().startsWith("flyme") || Build.MANUFACTURER.toLowerCase().startsWith("xiaomi")) {
            return true;
        }
        return false;
    }
    
    public static String getLocalAddress() {
        // Returns a fixed identifier string; nothing in this class derives or changes it.
        return "cn.evledex.pushservice.singelinstance";
    }
}
