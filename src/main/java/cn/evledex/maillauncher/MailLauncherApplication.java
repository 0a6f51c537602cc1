package cn.evledex.maillauncher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import cn.evledex.maillauncher.account.FolderCache;
import cn.evledex.mygreendao.DaoMaster;
import cn.evledex.mygreendao.DaoSession;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: keeps the open screens, the folder database and the flags that the screens
 * share.
 */
public class MailLauncherApplication extends Application {

    private static MailLauncherApplication instance;

    public static Context appContext;
    /** Set while the push binding of a logged-out account is being removed. */
    public static boolean isPushUnbinding = false;
    /** Set while a login runs. */
    public static boolean loginInProgress = false;
    /** While set, normal push messages are not shown. */
    public static boolean blockNormalMessages = false;

    public DaoSession daoSession;
    public SQLiteDatabase db;

    private final List<Activity> activities = new ArrayList<Activity>();

    public static MailLauncherApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appContext = getApplicationContext();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        db = new DaoMaster.DevOpenHelper(this, "mail-launcher-db", null).getWritableDatabase();
        daoSession = new DaoMaster(db).newSession();
    }

    public void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /** Closes every screen that has been added. */
    public void finishActivities() {
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    public void exitApp() {
        finishActivities();
    }

    /**
     * After the logged-out account's session data is gone: drops its folders from memory, closes
     * every screen and opens the login screen.
     */
    public void handleLogout() {
        FolderCache.init();
        finishActivities();
        Intent login = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (login != null) {
            login.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
        }
    }
}
