/*
 * Application entry point that sets up the app-wide SDKs when the process starts and keeps a
 * static handle to itself for later lookups. onCreate runs the setup steps in a fixed order:
 * statistics and crash reporting first, then accounts, update and download clients, cache
 * directories, record info and the push service. Last, it starts the GoldMine SDK one second later
 * through a main-thread Handler. The image and XML cache paths are kept as static strings so other
 * code can read them once onCreate has run.
 */
package com.cytavio.treehole;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;
import android.os.Handler;

import com.igexin.sdk.PushManager;
import com.jalmelio.account.jalmelio.JalmelioAccount;
import com.jalmelio.account.thirdparty.qq.QQAccount;
import com.jalmelio.account.thirdparty.wechat.WechatAccount;
import com.jalmelio.downloader.MXDownloadClient;
import com.jalmelio.orex.open.ConfigBuilder;
import com.jalmelio.orex.open.GoldMine;
import com.jalmelio.sdk.update.MXUpdateClient;
import com.cytavio.treehole.agent.CrashReportAgent;
import com.cytavio.treehole.agent.statistic.ReportAgent;
import com.cytavio.treehole.configs.ConstantConfig;
import com.cytavio.treehole.push.gtPush.GTuiIntentService;
import com.cytavio.treehole.utils.RecordUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class TreeHoleApplication extends Application {
    /**
     * Set only in onCreate, so getInstance returns null before the Application has been created.
     */
    private static TreeHoleApplication mAppLiacation;
    private CrashReportAgent mCrashReportAgent = new CrashReportAgent();
    /**
     * Created during field initialisation on the thread that builds the Application, so posted
     * tasks run on that thread's looper.
     */
    private Handler handler = new Handler();
    public static String imageCachePath;
    public static String xmlCachePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before any init call so that code run during setup can already reach the
        // application through getInstance.
        mAppLiacation = this;
        // Runs first so that crash logs saved by earlier runs are configured and sent before the
        // other SDKs start.
        initStatisticSdk();
        initAccountSDK();
        initUpdateSdk();
        initDown();
        initRecord();
        // Push service: hands GTuiIntentService the client id and the messages.
        PushManager.getInstance().initialize(this, GTuiIntentService.class);
        closeAndroidPDialog();
        // GoldMine.init is delayed by 1000 ms rather than run inline, so it runs after onCreate
        // has returned.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                GoldMine.init(getApplicationContext(), new ConfigBuilder()
                        .enableMultiProcess(false)
                        .setScreenChargingPlaceid("")
                        .withLog(true));
            }
        },1000);
    }

    /**
     * 通过反射关闭 Android P 的隐藏 API 警告弹窗
     */
    private void closeAndroidPDialog() {
        try {
            Class aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Looks up the current ActivityThread by reflection and sets its mHiddenApiWarningShown
        // field to true on that instance. Any reflection failure is printed and ignored, so
        // startup goes on.
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static TreeHoleApplication getInstance() {
        return mAppLiacation;
    }

    public void addActivity(Activity activity) {
    }

    public void removeActivity(Activity activity) {
    }

    private void initUpdateSdk() {
        MXUpdateClient.init(this, "", false);
        MXDownloadClient.init(this, false);
    }

    private void initRecord() {
        RecordUtil.refreshRecordInfo(getApplicationContext());
    }

    private void initStatisticSdk() {
        ReportAgent.init(this);
        checkCrashLog();
    }

    private void initAccountSDK() {
        JalmelioAccount.init(this, false);
        QQAccount.setAppid("YOUR_QQ_APP_ID");
        WechatAccount.setAppid("YOUR_WECHAT_APP_ID");
    }

    private void checkCrashLog() {
        // Gives the crash agent its storage path (external storage root, then ROOT_DIR_NAME, then
        // CRASH_LOG_DIR_NAME) before reportCrash, which reads stored logs from that path.
        mCrashReportAgent.setCrashFileStoragePath(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ConstantConfig.ROOT_DIR_NAME + File.separator + ConstantConfig.CRASH_LOG_DIR_NAME);
        mCrashReportAgent.reportCrash();
    }

    private void initDown() {
        // Static so that other code can build image file paths from it once onCreate has run. The
        // result of mkdirs is not checked, so the directory may still be missing afterwards.
        imageCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ConstantConfig.ROOT_DIR_NAME + File.separator + ConstantConfig.IMG_CACHE_DIR_NAME;
        File imgfile = new File(imageCachePath);
        if (!imgfile.exists()) {
            // mkdirs also creates the treehole directory, which does not exist on the first launch.
            imgfile.mkdirs();
        }
        // Sits beside the image cache under the same ROOT_DIR_NAME folder, and is created the same
        // way when missing.
        xmlCachePath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ConstantConfig.ROOT_DIR_NAME + File.separator + ConstantConfig.HERRT_LOACL_DIR_NAME;
        File xmlfile = new File(xmlCachePath);
        if (!xmlfile.exists()) {
            xmlfile.mkdirs();
        }
    }
}
