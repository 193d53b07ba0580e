/*
 * Shows a live tuner: a background task reads the microphone through TarsosDSP, turns each
 * detected pitch into a PitchDifference, averages groups of them and hands the average to the UI
 * thread, where the note labels, the frequency text, the TunerView and the string highlights are
 * updated. Recording follows a saved tuning flag combined with the record-audio permission.
 * onResume and the tuning switch start capture, and onPause and onDetach cancel it. Tapping a
 * string button plays its reference tone from a SoundPool and switches the fragment to manual
 * mode, while in auto mode detected note names pick the highlighted ykll button. The reference
 * pitch and the recording flags are static and shared with other classes.
 */
package com.telsanix.nanjingbbb.fragment;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;
import be.tarsos.dsp.pitch.PitchDetectionHandler;
import be.tarsos.dsp.pitch.PitchProcessor;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.telsanix.nanjingbbb.R;
import com.telsanix.nanjingbbb.constant.Constant;
import com.telsanix.nanjingbbb.customview.AutoFrameLayout;
import com.telsanix.nanjingbbb.customview.CustomPopupWindow;
import com.telsanix.nanjingbbb.interfaces.TunerFrLisenter;
import com.telsanix.nanjingbbb.interfaces.TunerLisenter;
import com.telsanix.nanjingbbb.tuning.NoteFrequencyCalculator;
import com.telsanix.nanjingbbb.tuningmodel.PitchComparator;
import com.telsanix.nanjingbbb.tuningmodel.PitchDifference;
import com.telsanix.nanjingbbb.tuningmodel.Sampler;
import com.telsanix.nanjingbbb.tuningmodel.TunerView;
import com.telsanix.nanjingbbb.tuningmodel.Tuning;
import com.telsanix.nanjingbbb.tuningmodel.TuningMapper;
import com.telsanix.nanjingbbb.utils.CheckAudioPermission;
import com.telsanix.nanjingbbb.utils.ScreenSizeUtils;
import com.telsanix.nanjingbbb.utils.SettingUtil;
import com.telsanix.nanjingbbb.utils.SharedPreferencesUtils;
import com.telsanix.nanjingbbb.utils.SystemUtil;
import com.telsanix.nanjingbbb.utils.TuneYinUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TunerFragment extends Fragment implements View.OnClickListener, TunerLisenter, CompoundButton.OnCheckedChangeListener {
    /**
     * Keys of the prefs_file SharedPreferences; of these, only REFERENCE_PITCH is read in this
     * class, by setReferencePitch.
     */
    public static final String PREFS_FILE = "prefs_file", CURRENT_TUNING = "current_tuning", REFERENCE_PITCH = "reference_pitch",
            USE_SCIENTIFIC_NOTATION = "use_scientific_notation";
    private static final String USE_DARK_MODE = "use_dark_mode";
    /**
     * Microphone settings for TarsosDSP: 4096-sample buffers at 44100 Hz overlapping by 3072, so
     * each new buffer advances 1024 samples, about 23.2 ms, and the pitch handler runs about 43
     * times a second. MIN_ITEMS_COUNT pitched results are averaged per update, so with a steady
     * tone the display refreshes about every 15 × 23.2 ≈ 348 ms.
     */
    private static final int SAMPLE_RATE = 44100, BUFFER_SIZE = 2048 * 2, OVERLAP = 3072, MIN_ITEMS_COUNT = 15;
    private static final String TAG_LISTENER_FRAGMENT = "listener_fragment";
    private static boolean isDarkModeEnabled;
    /**
     * Static, so every instance and the static getters share one value; referencePitch is loaded
     * from prefs in setReferencePitch.
     */
    private static int tuningPosition, referencePitch, referencePosition;
    private static boolean isAutoModeEnabled = true;
    /**
     * Set true by the pitch handler on the first buffer of a capture and false when
     * stopAudioDispatcher stops a running dispatcher.
     */
    static boolean IS_RECORDING;
    /**
     * Result of the latest checkStart; doInBackground reads it again and records nothing when it
     * has turned false before the task runs.
     */
    public static boolean isRecordSR = false;

    public static final int RECORD_AUDIO_PERMISSION = 0;
    private Unbinder unbinder;
    private View view;
    @BindView(R.id.activity_main_display_all)
    FrameLayout displayAll;
    @BindView(R.id.activity_main_yin_left1)
    TextView left1;
    @BindView(R.id.activity_main_yin_left2)
    TextView left2;
    @BindView(R.id.activity_main_yin_right1)
    TextView right1;
    @BindView(R.id.activity_main_yin_right2)
    TextView right2;
    @BindView(R.id.activity_main_yin_all)
    LinearLayout yinAll;
    @BindView(R.id.activity_main_left_all)
    LinearLayout left_all;
    @BindView(R.id.activity_main_right_all)
    LinearLayout right_all;

    @BindView(R.id.activity_main_tune_auto)
    Switch tuneSwitch;
    @BindView(R.id.activity_main_auto)
    Switch auto;
    @BindView(R.id.activity_main_tune_txt)
    TextView tuneTxt;
    @BindView(R.id.activity_main_auto_txt)
    TextView autoTxt;
    /**
     * SoundPool sample ids for the six guitar reference tones, filled by initSoundPool and played
     * from onClick.
     */
    private int soundE2, soundA2, soundD3, soundG3, soundB3, soundE4;
    @BindView(R.id.activity_main_left_d)
    TextView leftd;
    @BindView(R.id.activity_main_left_a)
    TextView lefta;
    @BindView(R.id.activity_main_left_e)
    TextView lefte;
    @BindView(R.id.activity_main_right_g)
    TextView rightg;
    @BindView(R.id.activity_main_right_b)
    TextView rightb;
    @BindView(R.id.activity_main_right_e)
    TextView righte;
    @BindView(R.id.fragment_tuner_permission_start)
    TextView start;
    private SoundPool mSoundPool;


    @BindView(R.id.activity_main_bottom)
    ImageView bottom;
    @BindView(R.id.activity_main_ykll_left_all)
    LinearLayout ykll_left_all;
    @BindView(R.id.activity_main_ykll_right_all)
    LinearLayout ykll_right_all;
    @BindView(R.id.activity_main_ykll_left_c)
    TextView ykll_leftc;
    @BindView(R.id.activity_main_ykll_left_g)
    TextView ykll_leftg;
    @BindView(R.id.activity_main_ykll_right_e)
    TextView ykll_righte;
    @BindView(R.id.activity_main_ykll_right_a)
    TextView ykll_righta;

    /**
     * Sample ids for the four ykll reference tones, loaded from the ua5, uc5, ug5 and ue5 raw
     * resources.
     */
    private int ykll_c, ykll_g, ykll_e, ykll_a;
    @BindView(R.id.activity_main_zz_down)
    ImageView zzDown;
    @BindView(R.id.activity_main_fb)
    TextView fb;
    @BindView(R.id.activity_main_auto_frame)
    AutoFrameLayout autoFrame;
    @BindView(R.id.fragment_tuner_permission_all)
    LinearLayout permission_all;
    /**
     * The current capture task. An AsyncTask executes once, so a cancelled one is replaced with a
     * new instance in initRecord rather than restarted.
     */
    private PitchListener pitchListener;
    /**
     * Rebuilt by initPermissionPop each time the permission popup is shown and null until then,
     * hence the null checks in onClick.
     */
    private CustomPopupWindow popupWindowPermission;

    /**
     * isZb turns true when SoundPool reports a sample loaded. isAuto mirrors the auto switch and
     * decides in initAuto whether detected notes move the ykll highlight.
     */
    private boolean isZb = false;
    private boolean isAuto = true;

    /**
     * Maps the shared static tuningPosition through TuningMapper.
     */
    public static Tuning getCurrentTuning() {
        return TuningMapper.getTuningFromPosition(tuningPosition);
    }

    public static boolean isDarkModeEnabled() {
        return isDarkModeEnabled;
    }

    public static int getReferencePitch() {
        return referencePitch;
    }

    public static boolean isAutoModeEnabled() {
        return isAutoModeEnabled;
    }

    /**
     * Returns one less than the stored referencePosition, so a stored 1 gives 0.
     */
    public static int getReferencePosition() {
        return referencePosition - 1;
    }

    /**
     * Host callback used by the permission popup's confirm button; setLisenter must be called
     * before that button is pressed.
     */
    private TunerFrLisenter lisenter;

    /**
     * Binds the views first, since initView, initBottomParams and the rest use the bound fields.
     * The PitchListener is cancelled before it ever runs so that isCancelled() is true, and the
     * first initRecord, from onResume, replaces it with a new task and executes that.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tuner, container, false);
        //控件注入
        unbinder = ButterKnife.bind(this, view);
        initView();
        initSoundPool();
        setReferencePitch();
        initBottomParams();
        pitchListener = new PitchListener();
        pitchListener.cancel(true);
        return view;
    }


    /**
     * Builds a full-screen focusable popup from pop_permission whose buttons both route to
     * onClick. The confirm text follows PERMISSION_REFUSE: while it is false the button reads 确定
     * and onClick asks the host to request the permission; once true it reads 前往设置 and onClick
     * opens the settings screen instead.
     */
    private void initPermissionPop() {
        View permissionPop = LayoutInflater.from(getActivity()).inflate(R.layout.pop_permission, null);
        TextView pop_permission_content = permissionPop.findViewById(R.id.pop_permission_content);
        TextView pop_permission_cancle = permissionPop.findViewById(R.id.pop_permission_cancle);
        TextView pop_permission_confirm = permissionPop.findViewById(R.id.pop_permission_confirm);
        pop_permission_content.setText(getActivity().getResources().getString(R.string.pop_permission_content));

        pop_permission_cancle.setVisibility(View.VISIBLE);
        if (!SharedPreferencesUtils.getBooleanData(getActivity(), Constant.PERMISSION_REFUSE, false)) {
            pop_permission_confirm.setText("确定");
        } else {
            pop_permission_confirm.setText("前往设置");
        }
        popupWindowPermission = new CustomPopupWindow.Builder(getActivity())
                .view(permissionPop)
                .widthpx(ScreenSizeUtils.getScreenSize()[0])
                .heightpx(ScreenSizeUtils.getScreenSize()[1])
                .isFocusable(true)
                .build();
        pop_permission_cancle.setOnClickListener(this);
        pop_permission_confirm.setOnClickListener(this);
    }

    /**
     * 设置底部样式
     */
    private void initBottomParams() {
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) yinAll.getLayoutParams();
        // Puts the top of yinAll 60 dp above the screen's vertical middle: a 1920 px screen at
        // density 3 gives 960 − 180 = 780 px.
        params.topMargin = ScreenSizeUtils.getScreenSize()[1] / 2 - ScreenSizeUtils.dip2px(getActivity(), 60);
        yinAll.setLayoutParams(params);
    }

    public void setLisenter(TunerFrLisenter lisenter) {
        this.lisenter = lisenter;
    }

    /**
     * Loads all ten reference tones once per view; onDestroyView releases the pool, and a
     * recreated view loads them again.
     */
    private void initSoundPool() {
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).setFlags(AudioAttributes.FLAG_AUDIBILITY_ENFORCED).setLegacyStreamType(AudioManager.STREAM_MUSIC).setUsage(AudioAttributes.USAGE_MEDIA).build();
        mSoundPool = new SoundPool.Builder().setMaxStreams(5).setAudioAttributes(audioAttributes).build();
        mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Set on any completed load, whatever its status.
                isZb = true;

            }
        });
        soundE2 = mSoundPool.load(getActivity(), R.raw.e2, 1);
        soundA2 = mSoundPool.load(getActivity(), R.raw.a2, 1);
        soundD3 = mSoundPool.load(getActivity(), R.raw.d3, 1);
        soundG3 = mSoundPool.load(getActivity(), R.raw.g3, 1);
        soundB3 = mSoundPool.load(getActivity(), R.raw.b3, 1);
        soundE4 = mSoundPool.load(getActivity(), R.raw.e4, 1);

        ykll_a = mSoundPool.load(getActivity(), R.raw.ua5, 1);
        ykll_c = mSoundPool.load(getActivity(), R.raw.uc5, 1);
        ykll_g = mSoundPool.load(getActivity(), R.raw.ug5, 1);
        ykll_e = mSoundPool.load(getActivity(), R.raw.ue5, 1);
    }


    /**
     * 设置参考频率
     */
    private void setReferencePitch() {
        SharedPreferences prefs = getActivity().getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
        // The standard 440 is used when no reference pitch is stored. The value is static, so
        // initAuto reads it through getReferencePitch.
        referencePitch = prefs.getInt(REFERENCE_PITCH, 440);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // cancel is repeated here after onPause; on a task that is already cancelled it changes
        // nothing.
        pitchListener.cancel(true);
    }

    /**
     * 初始化控件
     */
    private void initView() {
        stopOther();
        FrameLayout.LayoutParams displayAllParams = (FrameLayout.LayoutParams) displayAll.getLayoutParams();
        // displayAll takes half the screen width, e.g. 540 px on a 1080 px screen.
        displayAllParams.width = ScreenSizeUtils.getScreenSize()[0] / 2;
        displayAll.setLayoutParams(displayAllParams);


        SharedPreferencesUtils.saveBooleanData(getActivity(), Constant.AUTO, true);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) autoFrame.getLayoutParams();
        Bitmap arrowBitmap = BitmapFactory.decodeResource(getActivity().getResources(), R.mipmap.zz_green, null);

        // autoFrame's height is a quarter of the screen height less the zz_green bitmap's height,
        // e.g. 1920 / 4 − 60 = 420 px for a 60 px arrow; setAvgHeight gets the same value.
        params.height = ScreenSizeUtils.getScreenSize()[1] / 4 - arrowBitmap.getHeight();
        autoFrame.setLayoutParams(params);


        autoFrame.setAvgHeight(10, ScreenSizeUtils.getScreenSize()[1] / 4 - arrowBitmap.getHeight());

        SharedPreferencesUtils.saveBooleanData(getActivity(), Constant.AUTO, true);
        // AUTO is written as true just before it is read, so autoBol is true here and the fragment
        // starts in auto mode with the text 自动.
        boolean autoBol = SharedPreferencesUtils.getBooleanData(getActivity(), Constant.AUTO, true);
        auto.setChecked(autoBol);

        if (autoBol) {
            autoTxt.setText("自动");
        } else {
            autoTxt.setText("手动");
        }

        // Every string button and the permission start text report to this fragment; onClick tells
        // them apart by view id.
        leftd.setOnClickListener(this);
        lefta.setOnClickListener(this);
        lefte.setOnClickListener(this);
        rightg.setOnClickListener(this);
        rightb.setOnClickListener(this);
        righte.setOnClickListener(this);

        ykll_leftc.setOnClickListener(this);
        ykll_leftg.setOnClickListener(this);
        ykll_righte.setOnClickListener(this);
        ykll_righta.setOnClickListener(this);

        auto.setOnCheckedChangeListener(this);

        start.setOnClickListener(this);

        tuneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // When permission is missing, the permission popup shows and the switch goes back
                // off. CompoundButton does not call this listener again from inside it, so
                // isChecked takes the switch's new state here for the text and isTune below.
                boolean flag = CheckAudioPermission.checkRecordPermission(getActivity());
                SystemUtil.print("##################flag:" + flag);
                if (!flag) {
                    initPermission();
                    tuneSwitch.setChecked(flag);
                    isChecked = flag;
                }
                if (!isChecked) {
                    tuneTxt.setText("开始调音");
                } else {
                    tuneTxt.setText("停止调音");

                }
                // checkStart reads this flag, so initRecord starts or stops capture at once.
                SharedPreferencesUtils.saveBooleanData(getActivity(), Constant.isTune, isChecked);
                // initRecord calls tuneSwitch.setChecked with the value just saved, so the switch
                // keeps its state and this listener is not entered again from there.
                initRecord();
            }
        });


    }

    /**
     * Shows the permission popup over the tuning switch only when RECORD_AUDIO is missing; with
     * the permission granted it does nothing.
     */
    public void initPermission() {
        boolean permission = getRecord();
        if (!permission) {
            initPermissionPop();
            popupWindowPermission.showAtLocation(tuneSwitch, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 判断麦克风权限
     */
    public boolean getRecord() {
        return CheckAudioPermission.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO);
    }


    /**
     * Takes transient audio focus with no focus listener, so other apps' playback is asked to give
     * way while this screen runs; any exception from the request is printed and ignored.
     */
    private void stopOther() {
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            try {
                audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // initRecord starts or stops capture from the saved flag and the permission, initYq shows
        // the buttons for the saved instrument, and initTop shows the permission banner when
        // recording is not allowed.
        initRecord();
        initYq();
        initTop();
    }

    private void initTop() {
        // permission_all is visible only while RECORD_AUDIO is not granted.
        if (!CheckAudioPermission.checkPermission(getActivity(), Manifest.permission.RECORD_AUDIO)) {
            permission_all.setVisibility(View.VISIBLE);
        } else {
            permission_all.setVisibility(View.GONE);
        }
    }

    /**
     * Brings capture in line with checkStart. Stopping cancels the task; starting creates and
     * executes a new PitchListener only when the current one is cancelled, so a task that is still
     * running is kept. When setChecked changes the switch, its listener runs first and saves
     * isTune to the same value, so its nested initRecord sees no change and the nesting ends
     * there. A new task runs on AsyncTask's serial executor and waits until an older task's
     * doInBackground has returned.
     */
    public void initRecord() {
        isRecordSR = checkStart();
        SystemUtil.print("##############isRecordSR:" + isRecordSR);
        tuneSwitch.setChecked(isRecordSR);
        if (!isRecordSR) {
            //关闭
            tuneTxt.setText("开始调音");
            pitchListener.cancel(true);
        } else {
            tuneTxt.setText("停止调音");
            if (pitchListener.isCancelled()) {
                pitchListener = new PitchListener();
                if (isRecordSR)
                    pitchListener.execute();
            }
        }
    }

    private boolean checkStart() {
        // isTune defaults to true, so on first launch capture starts as soon as the permission is
        // granted; if either condition is false the result is false.
        boolean record = SharedPreferencesUtils.getBooleanData(getActivity(), Constant.isTune, true);
        boolean permission = CheckAudioPermission.checkRecordPermission(getActivity());
        return record && permission;
    }

    /**
     * 重点：处理乐器
     */
    private void initYq() {
        SystemUtil.print("@@@@@@@@@@@onResume");
        // The stored instrument type defaults to 尤克里里. All four button groups are hidden first,
        // and only the 吉他 and 尤克里里 branches show a pair of groups again and clear their selection.
        // The other listed types only swap the bottom image, and an unknown value leaves the image
        // as it was with every group hidden.
        String yq = SharedPreferencesUtils.getStringData(getActivity(), Constant.yq_type, "尤克里里");
        left_all.setVisibility(View.GONE);
        right_all.setVisibility(View.GONE);
        ykll_left_all.setVisibility(View.GONE);
        ykll_right_all.setVisibility(View.GONE);
        if (yq.equalsIgnoreCase("特殊调弦")) {
            bottom.setImageResource(R.mipmap.tstx);
        } else if (yq.equalsIgnoreCase("吉他")) {
            bottom.setImageResource(R.mipmap.liuxuan2);
            updateState(0);
            left_all.setVisibility(View.VISIBLE);
            right_all.setVisibility(View.VISIBLE);
        } else if (yq.equalsIgnoreCase("尤克里里")) {
            ykll_left_all.setVisibility(View.VISIBLE);
            ykll_right_all.setVisibility(View.VISIBLE);
            updateYkllState(0);

            bottom.setImageResource(R.mipmap.ykll);
        } else if (yq.equalsIgnoreCase("贝斯")) {
            bottom.setImageResource(R.mipmap.bs);
        } else if (yq.equalsIgnoreCase("其他乐器")) {
            bottom.setImageResource(R.mipmap.qtyq);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onCreateView has bound the views, so the refresh is wrapped
        // and any exception is printed instead of thrown.
        if (isVisibleToUser) {
            try {
                initYq();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops capture and the 10 ms redraw loop of mHandler; onResume restarts capture, and the
        // loop starts again with the next updatePosition.
        pitchListener.cancel(true);
        mHandler.removeMessages(0);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (mSoundPool != null) {
            mSoundPool.release();
        }
    }

    /**
     * 设置member
     *
     * @param b
     */
    public void setMemeber(boolean b) {
        if (b) {
            isStop = false;
            zzDown.setVisibility(View.INVISIBLE);
        } else {
            isStop = true;
            zzDown.setVisibility(View.VISIBLE);
        }
    }

    private void updateNoteName(String name) {
        SystemUtil.print("###################name:" + name);
        // getYin's array must have at least five entries; indices 0, 1, 3 and 4 fill the side
        // labels and index 2 is not shown.
        String[] yin = TuneYinUtils.getYin(name);
        left1.setText(yin[0]);
        left2.setText(yin[1]);
        right1.setText(yin[3]);
        right2.setText(yin[4]);
    }

    @Override
    public void onClick(View view) {
        // Each six-string button highlights its string, pauses any playing tone, plays its
        // reference sample, turns the auto switch off and publishes jtType and AUTOTXT: D3 is 1,
        // A2 is 2, E2 is 3, G3 is 4, B3 is 5 and E4 is 6. The ykll buttons do the same without
        // touching jtType or AUTOTXT.
        switch (view.getId()) {
            case R.id.activity_main_left_d:
                updateState(1);

                // autoPause pauses every active stream, so the new tone does not overlap the last
                // one.
                mSoundPool.autoPause();
                mSoundPool.play(soundD3, 1, 1, 0, 0, 1);
                // Unchecking runs onCheckedChanged, which saves AUTO as false and shows 手动; it
                // resets highlights only when checked, so the selection made above is kept.
                auto.setChecked(false);
                isAuto = false;
                Constant.jtType = 1;
                Constant.AUTOTXT="D3";
                break;
            case R.id.activity_main_left_a:
                updateState(2);
                mSoundPool.autoPause();
                mSoundPool.play(soundA2, 1, 1, 0, 0, 1);
                auto.setChecked(false);

                isAuto = false;
                Constant.jtType = 2;
                Constant.AUTOTXT="A2";
                break;
            case R.id.activity_main_left_e:
                updateState(3);
                mSoundPool.autoPause();
                mSoundPool.play(soundE2, 1, 1, 0, 0, 1);
                auto.setChecked(false);
                isAuto = false;
                Constant.jtType = 3;
                Constant.AUTOTXT="E2";
                break;
            case R.id.activity_main_right_g:
                updateState(4);
                mSoundPool.autoPause();
                mSoundPool.play(soundG3, 1, 1, 0, 0, 1);
                auto.setChecked(false);

                isAuto = false;
                Constant.jtType = 4;
                Constant.AUTOTXT="G3";
                break;
            case R.id.activity_main_right_b:
                updateState(5);
                mSoundPool.autoPause();
                mSoundPool.play(soundB3, 1, 1, 0, 0, 1);
                auto.setChecked(false);
                isAuto = false;
                Constant.jtType = 5;
                Constant.AUTOTXT="B3";
                break;
            case R.id.activity_main_right_e:
                updateState(6);
                mSoundPool.autoPause();
                mSoundPool.play(soundE4, 1, 1, 0, 0, 1);
                auto.setChecked(false);
                isAuto = false;
                Constant.jtType = 6;
                Constant.AUTOTXT="E4";
                break;
            case R.id.activity_main_ykll_left_c:
                mSoundPool.autoPause();
                isAuto = false;
                updateYkllState(1);
                auto.setChecked(false);
                mSoundPool.play(ykll_c, 1, 1, 0, 0, 1);
                break;
            case R.id.activity_main_ykll_left_g:
                mSoundPool.autoPause();
                isAuto = false;
                updateYkllState(2);
                auto.setChecked(false);
                mSoundPool.play(ykll_g, 1, 1, 0, 0, 1);
                break;
            case R.id.activity_main_ykll_right_e:
                mSoundPool.autoPause();
                isAuto = false;
                auto.setChecked(false);
                updateYkllState(3);
                mSoundPool.play(ykll_e, 1, 1, 0, 0, 1);
                break;
            case R.id.activity_main_ykll_right_a:
                mSoundPool.autoPause();
                isAuto = false;
                auto.setChecked(false);
                updateYkllState(4);
                mSoundPool.play(ykll_a, 1, 1, 0, 0, 1);
                break;
            case R.id.fragment_tuner_permission_start:
                initPermission();
                break;
            case R.id.pop_permission_cancle:
                if (popupWindowPermission != null) {
                    popupWindowPermission.dismiss();
                }
                break;
            case R.id.pop_permission_confirm:
                if (popupWindowPermission != null) {
                    popupWindowPermission.dismiss();
                }
                // Before API 23 permissions are granted at install, so there the confirm button
                // only closes the popup.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!SharedPreferencesUtils.getBooleanData(getActivity(), Constant.PERMISSION_REFUSE, false)) {
                        // The host performs the runtime request; setLisenter must have been
                        // called.
                        lisenter.initPermission();
                    } else {
                        SettingUtil.GoToSetting(getActivity());
                    }
                }
                break;
        }
    }

    /**
     * A null diff, as published when recording starts, leaves the note labels unchanged.
     */
    private void initBottom(PitchDifference diff) {
        if (diff != null) {
            String noteName = getNoteName(diff);
            updateNoteName(noteName);
        }
    }

    private String getNoteName(PitchDifference diff) {
        // Joins the closest note's scientific name with its sign; the result goes to
        // TuneYinUtils.getYin.
        return diff.closest.getName().getScientific() + diff.closest.getSign();
    }


    /**
     * 尤克里里
     *
     * @param type
     */
    public void updateYkllState(int type) {
        SystemUtil.print("############updateYkllState:" + type);
        if (type == 0) {
            Constant.jtType = -1;
            Constant.AUTOTXT="";
            ykll_leftc.setSelected(false);
            ykll_leftg.setSelected(false);
            ykll_righte.setSelected(false);
            ykll_righta.setSelected(false);
        } else if (type == 1) {
            ykll_leftc.setSelected(true);
            ykll_leftg.setSelected(false);
            ykll_righte.setSelected(false);
            ykll_righta.setSelected(false);
        } else if (type == 2) {
            ykll_leftc.setSelected(false);
            ykll_leftg.setSelected(true);
            ykll_righte.setSelected(false);
            ykll_righta.setSelected(false);
        } else if (type == 3) {
            ykll_leftc.setSelected(false);
            ykll_leftg.setSelected(false);
            ykll_righte.setSelected(true);
            ykll_righta.setSelected(false);
        } else if (type == 4) {
            ykll_leftc.setSelected(false);
            ykll_leftg.setSelected(false);
            ykll_righte.setSelected(false);
            ykll_righta.setSelected(true);
        }
    }

    /**
     * 吉他
     *
     * @param type
     */
    public void updateState(int type) {
        if (type == 0) {
            Constant.jtType = -1;
            Constant.AUTOTXT="";
            leftd.setSelected(false);
            lefta.setSelected(false);
            lefte.setSelected(false);
            rightg.setSelected(false);
            rightb.setSelected(false);
            righte.setSelected(false);
        } else if (type == 1) {
            leftd.setSelected(true);
            lefta.setSelected(false);
            lefte.setSelected(false);
            rightg.setSelected(false);
            rightb.setSelected(false);
            righte.setSelected(false);
        } else if (type == 2) {
            leftd.setSelected(false);
            lefta.setSelected(true);
            lefte.setSelected(false);
            rightg.setSelected(false);
            rightb.setSelected(false);
            righte.setSelected(false);
        } else if (type == 3) {
            leftd.setSelected(false);
            lefta.setSelected(false);
            lefte.setSelected(true);
            rightg.setSelected(false);
            rightb.setSelected(false);
            righte.setSelected(false);
        } else if (type == 4) {
            leftd.setSelected(false);
            lefta.setSelected(false);
            lefte.setSelected(false);
            rightg.setSelected(true);
            rightb.setSelected(false);
            righte.setSelected(false);
        } else if (type == 5) {
            leftd.setSelected(false);
            lefta.setSelected(false);
            lefte.setSelected(false);
            rightg.setSelected(false);
            rightb.setSelected(true);
            righte.setSelected(false);
        } else if (type == 6) {
            leftd.setSelected(false);
            lefta.setSelected(false);
            lefte.setSelected(false);
            rightg.setSelected(false);
            rightb.setSelected(false);
            righte.setSelected(true);
        }
    }


    /**
     * Listener of the auto switch, also run when onClick unchecks it. Turning auto on clears both
     * button groups and the shared jtType and AUTOTXT, so detected notes take over; turning it off
     * keeps the current selection.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        SharedPreferencesUtils.saveBooleanData(getActivity(), Constant.AUTO, isChecked);
        isAuto = isChecked;
        if (isChecked) {
            autoTxt.setText("自动");
            updateState(0);
            updateYkllState(0);
        } else {
            autoTxt.setText("手动");
        }
    }

    /**
     * Called on the UI thread from onProgressUpdate. The TunerView is looked up on each call, and
     * this fragment is passed to it as the TunerLisenter.
     */
    public void showPitchDifference(PitchDifference diff) {
        if (isStop) {
            return;
        }
        TunerView tunerView = view.findViewById(R.id.activity_main_display);
        initAuto(diff);
        tunerView.setPitchDifference(diff, this);
        tunerView.invalidate();
    }

    public void initAuto(PitchDifference diff) {
        initBottom(diff);
        if (diff != null) {
            // Shows the frequency of the closest note at the current reference pitch plus
            // diff.deviation, to one decimal: 440 and 1.27 give 441.3HZ.
            double referenceFrequency = new NoteFrequencyCalculator(TunerFragment.getReferencePitch()).getFrequency(diff.closest);
            DecimalFormat df = new DecimalFormat("#.0");
            fb.setText(df.format(referenceFrequency + diff.deviation) + "HZ");

        }
        // In auto mode the closest note name picks the ykll highlight, and any other name clears
        // it; the six-string group never follows detection. A null diff, from the progress
        // published at start, throws inside this block, and the catch leaves the highlights
        // untouched.
        try {

            if (isAuto) {
                if (diff.closest.getName().getScientific().equalsIgnoreCase("C")) {
                    updateYkllState(1);
                } else if (diff.closest.getName().getScientific().equalsIgnoreCase("G")) {
                    updateYkllState(2);
                } else if (diff.closest.getName().getScientific().equalsIgnoreCase("E")) {
                    updateYkllState(3);
                } else if (diff.closest.getName().getScientific().equalsIgnoreCase("A")) {
                    updateYkllState(4);
                } else {
                    updateYkllState(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collects each key whose value equals value, in HashMap iteration order; an empty map or no
     * match gives an empty list, and equal values under several keys give several entries. Values
     * in the map must be non-null, since equals is called on each.
     */
    public List<Object> getKey(Map map, Object value) {
        List key = new ArrayList();
        Iterator it = map.keySet().iterator();
        Object obj;
        while (it.hasNext()) {
            obj = it.next();
            if (map.get(obj).equals(value)) {
                key.add(obj);
            }
        }
        return key;
    }


    @Override
    public void updatePosition(int xPos, int yPos, int type, String flag, PitchDifference diff) {
        // Each update cancels the pending tick. Types other than TYPE_NONE restart the 10 ms loop
        // with the new position, while TYPE_NONE leaves the loop stopped.
        mHandler.removeMessages(0);

        if (type != TunerView.TYPE_NONE) {
            this.yPos = yPos;
            // The x position moves left by half of count_text_offset: 300 px with a 40 px offset
            // gives 280.
            this.xPos = (int) (xPos - getResources().getDimension(R.dimen.count_text_offset) / 2);
            this.type = type;
            autoFrame.addImageView(this.xPos, this.yPos, this.type);
            mHandler.sendEmptyMessageDelayed(0, 10);
        }
    }


    /**
     * Redraw loop: each tick adds an image at the last stored position and posts the next tick 10
     * ms later, so it runs until onPause or the next updatePosition removes message 0. The
     * no-argument Handler is bound to the Looper of the thread that creates the fragment.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    autoFrame.addImageView(xPos, yPos, type);
                    mHandler.sendEmptyMessageDelayed(0, 10);
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Last position and type given to updatePosition, reused by each mHandler tick.
     */
    private int yPos, xPos, type;
    /**
     * Set through setMemeber; while true, showPitchDifference ignores new pitch results.
     */
    private boolean isStop = false;
    /**
     * updateMap stores the caller's map object itself, not a copy.
     */
    private HashMap<Float, String> map = new HashMap<>();

    @Override
    public void updateMap(HashMap<Float, String> map) {
        this.map = map;
    }

    @Override
    public void updateName(String name) {

    }

    /**
     * Capture task. doInBackground builds a TarsosDSP pipeline on the default microphone and
     * blocks in run() until the dispatcher stops. The pitch handler runs on this background
     * thread, and results reach the UI thread only through publishProgress and onProgressUpdate.
     */
    private class PitchListener extends AsyncTask<Void, PitchDifference, Void> {
        /**
         * Created only inside doInBackground and null if the task never got that far, which
         * stopAudioDispatcher checks.
         */
        private AudioDispatcher audioDispatcher;
        // Each capture starts from an empty list: no sample of an earlier one counts.
        private final List<PitchDifference> pitchDifferences = new ArrayList<>();

        @Override
        protected Void doInBackground(Void... voids) {
            PitchDetectionHandler pitchDetectionHandler = (result, audioEvent) -> {
                // This check on the next buffer stops the dispatcher, so run() returns and
                // doInBackground can finish.
                if (isCancelled()) {
                    // Task has been cancelled, stop audio dispatcher.
                    stopAudioDispatcher();
                    return;
                }

                // Set IS_RECORDING to true.
                if (!IS_RECORDING) {
                    IS_RECORDING = true;
                    publishProgress();
                }

                float pitchInHz = result.getPitch();

                // TarsosDSP reports -1 for a buffer with no pitch; such buffers are skipped and do
                // not count toward the fifteen.
                if (pitchInHz != -1) {

                    PitchDifference pitchDifference = PitchComparator.retrieveNote(pitchInHz);

                    pitchDifferences.add(pitchDifference);

                    // One average is published per MIN_ITEMS_COUNT pitched buffers and the list
                    // then starts over, so groups never overlap: the 15th, 30th and 45th pitched
                    // buffers each trigger an update.
                    if (pitchDifferences.size() >= MIN_ITEMS_COUNT) {
                        // Calculate the average pitch of the items in the list.
                        PitchDifference averageDifference = Sampler.calculateAverageDifference(pitchDifferences);

                        // Publish progress by posting the calculated average difference.
                        publishProgress(averageDifference);

                        pitchDifferences.clear();
                    }
                }

            };

            // isRecordSR is read once here; if it is false the task returns at once without
            // opening the microphone.
            if (isRecordSR) {
                PitchProcessor pitchProcessor = new PitchProcessor(PitchProcessor.PitchEstimationAlgorithm.FFT_YIN, SAMPLE_RATE, BUFFER_SIZE, pitchDetectionHandler);

                audioDispatcher = AudioDispatcherFactory.fromDefaultMicrophone(SAMPLE_RATE, BUFFER_SIZE, OVERLAP);

                audioDispatcher.addAudioProcessor(pitchProcessor);

                audioDispatcher.run();
            }

            return null;
        }

        @Override
        protected void onCancelled(Void aVoid) {
            stopAudioDispatcher();
        }

        @Override
        protected void onProgressUpdate(PitchDifference... values) {

            if (values != null) {
                if (values.length > 0) {

                    TunerFragment.this.showPitchDifference(values[0]);
                } else {
                    // Published without a value when recording starts.
                    TunerFragment.this.showPitchDifference(null);
                }
            }
        }

        private void stopAudioDispatcher() {
            // IS_RECORDING is cleared only when a running dispatcher is stopped here, so a second
            // call does nothing.
            if (audioDispatcher != null && !audioDispatcher.isStopped()) {
                audioDispatcher.stop();
                IS_RECORDING = false;
            }
        }
    }
}
