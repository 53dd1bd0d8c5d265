/*
 * Floating text-to-speech button over the reader that gets the speech plugin ready and then starts
 * reading aloud. A tap follows the plugin's state: with no plugin record a download by type is
 * requested, an outdated version counts as a failed install, an installed plugin starts speech
 * through the ReadMenuListener, and a downloaded but uninstalled one is installed. The widget
 * registers with PluginManager in initView and follows its download callbacks, switching between
 * the button, a spinning progress view with a percentage, a paused icon and an installing icon.
 * setTtsComponents must be called before a tap or an install result arrives, and release
 * unregisters the widget and drops those references.
 */
package com.ixneren.reader.ui.view.readmenu;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixneren.reader.ui.NetStateManager;
import com.ixneren.reader.ui.util.ToastUtil;
import com.ixneren.reader.ui.util.ReadSettings;
import com.ixneren.readerapi.plugin.PluginInfo;
import com.ixneren.readerapi.plugin.PluginManager;
import com.ixneren.tts.jar.SpeechHelper;
import com.ixneren.tts.jar.TTSListener;
import com.cysanor.common.activity.LoadingActivity;
import com.cysanor.common.dialog.BaseAlertDialog;
import com.cysanor.common.utils.LogUtils;
import com.cysanor.common.utils.NetworkUtils;
import com.wuye.singlebook.R;

public class ReadTTSFloatWidget extends FrameLayout implements View.OnClickListener, PluginManager.DownloadListener {

    TextView progressText;
    View floatView;
    View progressLayout;
    private Animation progressAnimation;
    private ImageView progressImage;
    private View maskView;
    private Context context;
    private ReadMenuListener playerController;
    private TtsCallback callback;
    private TTSListener ttsListener;
    private BaseAlertDialog alertDialog;
    /**
     * Filled from PluginManager when the widget is shown and replaced by every tts callback. It is
     * cleared after a failed install, so the next show looks it up again.
     */
    PluginInfo plugin;

    public ReadTTSFloatWidget(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Must come before any tap or install result, since both of those paths use the controller and
     * the callback directly.
     */
    public void setTtsComponents(ReadMenuListener playerController, TtsCallback callback, TTSListener ttsListener) {
        this.playerController = playerController;
        this.ttsListener = ttsListener;
        this.callback = callback;
    }

    public ReadTTSFloatWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadTTSFloatWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context ctx) {
        this.context = ctx;

        // Registration happens on construction, so the widget stays a PluginManager listener until
        // release is called.
        PluginManager.getInstance().addListener(this);

        LayoutInflater.from(context).inflate(R.layout.wgt_read_tts_float_layout, this);
        floatView = findViewById(R.id.wgt_read_tts_float_view);
        floatView.setOnClickListener(this);

        progressLayout = findViewById(R.id.wgt_read_tts_prg_layout);
        progressLayout.setOnClickListener(this);
        progressLayout.setVisibility(View.GONE);

        progressImage = (ImageView) findViewById(R.id.wgt_read_tts_prg_view);
        // The spinner animation is attached once here. The progress and installing states restart
        // it, and the paused and download-button states clear it.
        progressAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.anim_tts_download_progress);
        progressAnimation.setInterpolator(new LinearInterpolator());
        progressImage.setAnimation(progressAnimation);

        progressText = (TextView) findViewById(R.id.wgt_read_tts_prg_tv);
        maskView = findViewById(R.id.wgt_read_tts_float_mask);
        // Measured before any layout pass so the night-mode mask can take the button's natural
        // width and height and cover exactly it.
        floatView.measure(0, 0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) maskView.getLayoutParams();
        if (params == null) {
            params = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        }
        params.width = floatView.getMeasuredWidth();
        params.height = floatView.getMeasuredHeight();
        maskView.setLayoutParams(params);
    }

    /**
     * Tears down any existing speech engine, points it at the plugin file with the tts listener,
     * then installs. Any exception shows a failure toast and restores the download button.
     */
    private void installPlugin() {
        try {
            SpeechHelper.getInstance().destroy();
            SpeechHelper.getInstance().setTTSParams(context, ttsListener, plugin.getPath());
            SpeechHelper.getInstance().install(context);
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.show(context.getString(R.string.plugin_install_fail));
            showDownloadButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wgt_read_tts_float_view:
                // With no known plugin a download by type is requested; its progress then arrives
                // through the listener callbacks.
                if (plugin == null) {
                    PluginManager.getInstance().downloadByType("tts");
                    return;
                }
                // A plugin below the engine's supported version is treated as a failed install,
                // which deletes it and offers to fetch it again.
                if (plugin.getVcode() < SpeechHelper.getInstance().getSupportVersion()) {
                    handleInstallResult(false, null);
                    return;
                }
                // Speech starts only when the engine reports it is installed and the plugin has a
                // file path; the player gets the saved speaker and speed.
                if (SpeechHelper.getInstance().isInstalled(context) &&
                        !TextUtils.isEmpty(plugin.getPath())) {
                    callback.onTtsStart();
                    playerController.startTts(false,
                            SpeechHelper.getInstance().getNowSpeaker(context),
                            SpeechHelper.getInstance().getNowSpeed(context),
                            plugin.getPath());
                } else {
                    // A downloaded, ready plugin is installed now. Otherwise onError is reused
                    // with a null message; since the plugin is non-null, that shows the download
                    // confirmation dialog.
                    if (plugin.isDownloaded() && PluginManager.getInstance().isReady(plugin)) {
                        installPlugin();
                    } else {
                        onError(plugin, plugin.getType(), null);
                    }
                }
                break;
            case R.id.wgt_read_tts_prg_layout:
                if (plugin == null) {
                    return;
                }
                LogUtils.debug(this, "status:" + plugin.getStatus());
                // Tapping the progress view toggles the download: a paused download is queued
                // again, and a running one is paused. The paused icon is shown at once rather than
                // waiting for onPaused.
                if (plugin.isPaused()) {
                    PluginManager.getInstance().enqueueDownload(plugin);
                } else if (plugin.isDownloading()) {
                    showPaused();
                    PluginManager.getInstance().pauseDownload(plugin);
                }
                break;
        }
    }

    /**
     * Public entry for switching to the installing indicator, which also disables taps on the
     * progress view.
     */
    public void showInstalling() {
        showInstallingIndicator();
    }

    /**
     * Dismisses the loading dialog whenever the context is a LoadingActivity. On success the
     * engine is torn down and speech begins. On failure the tts plugin is deleted, any open dialog
     * is replaced by one offering to get it again, and the download button returns. The plugin
     * field is cleared last because the dialog message still reads its name.
     */
    public void handleInstallResult(boolean success, String errorInfo) {
        if (context instanceof LoadingActivity) {
            ((LoadingActivity) context).dismissLoading();
        }
        if (success) { //插件安装成功
            SpeechHelper.getInstance().destroy();
            callback.onTtsStart();
            playerController.startTts(false,
                    SpeechHelper.getInstance().getNowSpeaker(context),
                    SpeechHelper.getInstance().getNowSpeed(context),
                    plugin.getPath());
        } else {
            PluginManager.getInstance().deleteByType("tts");
            if (alertDialog != null && alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
            alertDialog = null;
            alertDialog = new BaseAlertDialog(context, new InstallDialogCallback(this));
            alertDialog.setTitle(R.string.plugin_install);
            alertDialog.setPositiveButton(R.string.plugin_re_get);
            alertDialog.setNegativeButton(R.string.cancel);
            alertDialog.setMessage(context.getString(R.string.plugin_re_get_tips, plugin.getName()));
            alertDialog.show();
            showDownloadButton();
            plugin = null;
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // The superclass call comes first, and the state refresh runs only when the widget becomes
        // visible. With no plugin record, neither the button nor the progress views are touched.
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            if (plugin == null) {
                plugin = PluginManager.getInstance().getByType("tts");
            }
            if (plugin != null) {
                if (plugin.isDownloading()) {
                    int percent = 0;
                    long size = plugin.getSize();
                    // Example: 3,500,000 downloaded of a size of 7,000,000 gives 50. A size of 0
                    // or less shows 0%.
                    if (size > 0) {
                        percent = (int) (plugin.getDsize() * 100 / plugin.getSize());
                    }
                    showProgress(percent);
                } else if (plugin.isPaused()) {
                    showPaused();
                } else {
                    showIdleState();
                }
            }
            if (ReadStyle.isNight(ReadSettings.getCurrentStyle())) { //夜间模式
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Enables the progress view again, since the installing state disables it, and hides the
     * button. The percent is written over a transparent background, replacing any paused or
     * installing icon. The spinner starts only if it hasn't started yet, and it is attached again
     * first when a clear removed it.
     */
    private void showProgress(int percent) {
        progressLayout.setEnabled(true);
        floatView.setVisibility(GONE);
        progressText.setText(percent + "%");
        progressText.setBackgroundColor(Color.TRANSPARENT);
        progressLayout.setVisibility(VISIBLE);
        Animation ani = progressImage.getAnimation();
        if (ani != null) {
            if (!progressAnimation.hasStarted()) {
                progressAnimation.startNow();
            }
        } else {
            progressImage.setAnimation(progressAnimation);
            progressAnimation.startNow();
        }
    }

    /**
     * Clearing the animation stops the spinner, and the pause icon takes the place of the percent
     * text as the background.
     */
    private void showPaused() {
        floatView.setVisibility(GONE);
        progressText.setText("");
        progressText.setBackgroundResource(R.drawable.icon_plugin_download_pause);
        progressLayout.setVisibility(VISIBLE);
        progressImage.clearAnimation();
    }

    private void showInstallingIndicator() {
        floatView.setVisibility(GONE);
        progressText.setText("");
        progressText.setBackgroundResource(R.drawable.icon_plugin_installing);
        progressLayout.setVisibility(VISIBLE);
        progressLayout.setEnabled(false);
        Animation ani = progressImage.getAnimation();
        if (ani != null) {
            if (!progressAnimation.hasStarted()) {
                progressAnimation.startNow();
            }
        } else {
            progressImage.setAnimation(progressAnimation);
            progressAnimation.startNow();
        }
    }

    /**
     * Unlike showIdleState, this also stops the spinner.
     */
    private void showDownloadButton() {
        floatView.setVisibility(VISIBLE);
        progressLayout.setVisibility(GONE);
        progressImage.clearAnimation();
    }

    private void showIdleState() {
        progressLayout.setVisibility(GONE);
        floatView.setVisibility(VISIBLE);
    }

    /**
     * Drops the controller, callback and tts listener, and ends the PluginManager registration
     * made in initView.
     */
    public void release() {
        playerController = null;
        callback = null;
        ttsListener = null;
        PluginManager.getInstance().removeListener(this);
    }

    public PluginInfo getPlugin() {
        return plugin;
    }

    @Override
    public void onError(PluginInfo plugin, String type, String msg) {
        if ("tts".equals(type)) {
            if (context instanceof LoadingActivity) {
                ((LoadingActivity) context).dismissLoading();
            }
            if (plugin != null) {
                this.plugin = plugin;
                if (plugin.isDownloaded() && PluginManager.getInstance().isReady(plugin)) {
                    installPlugin();
                } else {
                    // Any open dialog is dismissed before the new one replaces it, so only one
                    // plugin dialog shows at a time.
                    if (alertDialog != null && alertDialog.isShowing()) {
                        alertDialog.dismiss();
                    }
                    String sizeText = NetworkUtils.formatFileSize(plugin.getSize());
                    alertDialog = null;
                    alertDialog = new BaseAlertDialog(context, new DownloadDialogCallback(this));
                    alertDialog.setTitle(R.string.plugin_install);
                    alertDialog.setPositiveButton(context.getString(R.string.plugin_download_ok_btn, sizeText));
                    alertDialog.setNegativeButton(R.string.cancel);
                    SpannableStringBuilder sb = new SpannableStringBuilder();
                    sb.append(context.getString(R.string.plugin_download_tip, plugin.getName()));
                    if (!NetStateManager.NetState.NetState_WIFI.equals(NetStateManager.getNetState(context))) {
                        sb.append("\n\n");
                        SpannableString ss = new SpannableString(context.getString(R.string.plugin_download_tip_not_wifi, sizeText));
                        // Both spans cover only the warning, so the main tip keeps the normal
                        // style.
                        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        sb.append(ss);
                    }
                    alertDialog.setMessage(sb);
                    alertDialog.show();
                }
            } else {
                ToastUtil.show(TextUtils.isEmpty(msg) ? context.getString(R.string.plugin_get_fail, context.getString(R.string.plugin_tts)) : msg);
            }
        }
    }

    @Override
    public void onStart(String type) {
        // Shows a loading message when the host is a LoadingActivity; onError and
        // handleInstallResult dismiss it.
        if ("tts".equals(type)) {
            if (context instanceof LoadingActivity) {
                ((LoadingActivity) context).showLoading(context.getString(R.string.read_speak_loading));
            }
        }
    }

    @Override
    public void onComplete(PluginInfo plugin, boolean success) {
        // A finished download goes straight to installation; a failed one restores the button and
        // shows a toast.
        if (plugin != null && "tts".equals(plugin.getType())) {
            this.plugin = plugin;
            if (success) {
                this.plugin = plugin;
                installPlugin();
            } else {
                showDownloadButton();
                ToastUtil.show("下载失败");
            }
        }
    }

    @Override
    public void onProgress(PluginInfo plugin, int progress) {
        // Each progress event also refreshes the stored record, so taps on the progress view act
        // on the latest status.
        if (plugin != null && "tts".equals(plugin.getType())) {
            this.plugin = plugin;
            showProgress(progress);
        }
    }

    @Override
    public void onPaused(PluginInfo plugin) {
        if (plugin != null && "tts".equals(plugin.getType())) {
            this.plugin = plugin;
            showPaused();
        }
    }

    @Override
    public void onReset(PluginInfo plugin) {
        // Stores the record and shows a toast; the visible button or progress state is left
        // unchanged.
        if (plugin != null && "tts".equals(plugin.getType())) {
            this.plugin = plugin;
            ToastUtil.show(context.getString(R.string.plugin_re_download));
        }
    }

    /**
     * Notified just before speech starts, both after a tap on an installed plugin and after a
     * successful install.
     */
    public interface TtsCallback {
        public void onTtsStart();

    }

}
