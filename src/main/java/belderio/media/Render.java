/*
 * Builds and runs the on-screen player layer: a TextureView surface for video, a centre play
 * button, top and bottom control bars, a progress bar and a slide-in playlist. It passes user
 * actions to Manager and redraws itself from Manager's callbacks through the IPlayer methods; the
 * numeric status codes in onStatusChange drive what shows. The layer has three modes held in
 * screenStatus (0 normal, 1 full, 2 small). The small mode can be dragged and resized within the
 * parent, kept between the top and bottom bar heights. Static fields carry playback state across
 * instances and the host screen, such as the paused frame, the current list item and the filtered
 * playlist. A UIHandler hides the controls after a delay and refreshes progress every half second
 * while they are shown.
 */
package belderio.media;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.media.TimedText;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dratenex.browser.R;
import com.dratenex.browser.affairs.FlurryAnalytics;
import com.dratenex.browser.entities.ResourceEntity;
import com.dratenex.browser.widget.DragScaleView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.util.CommonUtil;
import belderio.widget.CLWait;

public class Render extends FrameLayout implements IPlayer {
    public static boolean isVideo; // 在play开始时改变值
    public static boolean isStream;
    /**
     * Divisor for the smallest width in small mode: the shorter parent side divided by this. On a
     * 1080-wide portrait parent the width can't go below about 490 px.
     */
    public static final float smallScreenWidthScale = 2.2f;
    /**
     * Frame grabbed from the TextureView in onActivityPause and shown in masker on resume. It is
     * recycled and cleared when playback starts (status 3004) or before a new frame is grabbed.
     */
    public static Bitmap playScreen;
    /**
     * Replaced with the entity the user picks from the playlist.
     */
    public static ResourceEntity playerPauseItem;
    public static int playerPuasePosition;
    // When set, the host screen (AcyMy) ends playback as it closes instead of keeping the position.
    public static boolean closeOnExit;
    /**
     * The playlist entry drawn as selected; a new pick clears the old entry's uiSelected, and
     * closing the player sets this to null.
     */
    public static ResourceEntity crtPlayerListItem;
    /**
     * Only entries of type 2 or 12 once updatePlayerList fills it; the adapter and the list-button
     * checks read it directly.
     */
    public static ArrayList<ResourceEntity> playerDatas;
    /*********************************界面*******************************************/
    private Activity cc;
    private TextureRenderView render;
    private ImageView masker;
    private ImageView ivMusicIcon;// 音频时的图标
    private int topBarHeight;// 顶部标题高度
    private int bottomBarHeight;// 底部控制条高度

    private boolean isProgressOnTouch = false;
    /*****************************video config*******************************************/

    private int videoWidth;
    private int videoHeight;
    /********************************UI***********************************/
    private VideoProgress progress; // 进度条
    private ImageView btnList;// 播放列表
    private FrameLayout playerListContainerRoot;// 列表容器根结点
    private LinearLayout playerListContainer;// 列表容器,不包含触摸处理
    private Animation playerListAnim;// 列表动画
    private RecyclerView playerList;
    private AdapterForPlayList adapter;
    private ImageView btnPlay;// 播放按钮
    private ImageView btnBack;// 顶部返回按钮
    private ImageView btnClose;// 顶部关闭按钮
    private LinearLayout layoutTop;// 顶栏
    private LinearLayout layoutBottom;// 底部控制条
    private DragScaleView btnFull;// 全屏或拖拽键
    private TextView tvTitle;// 视频标题
    private TextView timeLeft;// 底栏左展示时间
    private TextView timeRight;// 底栏右展示时间
    private CLWait iconWait;// 转圈
    // 外界监听接口
    private IPlayerSurface cberSurface;
    private OnFirstRender cberOnFirstRender;
    private OnPlayEvent playEventer;
    // 控制
    private int screenStatus;// 屏幕状态
    /**
     * Whether the controls should be shown. Touches flip it, the 4-second hide message clears it,
     * and the 500 ms progress tick stops once it is false.
     */
    private boolean isTrigger;
    /*********************************拖拽变量*******************************************/
    private float downX;
    private float downY;
    private float viewX;
    private float viewY;
    /**
     * Set on the first move past moveSlop during one touch in small mode; from then on the touch
     * drags the view instead of toggling the controls.
     */
    private boolean isMoved;
    private float moveSlop;
    /*********************************handler*******************************************/
    private UIHandler handler;
    /********************************title*******************************************/
    private String playTitle;// 标题
    private Manager manager;
    /******************************surface********************************************/
    // 渲染Surface
    private Surface surfacer;
    /**
     * Hands the Surface to the IPlayerSurface registered through FetchRender as soon as the
     * texture exists, so a player that asked before the texture was ready still gets one.
     */
    private TextureView.SurfaceTextureListener listenerSurfaceTexture = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            surfacer = new Surface(surface);
            if (cberSurface != null) {
                cberSurface.setSurfaceWhenAvailable(surfacer);
            }
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

        }

        // Returning true tells TextureView to release the SurfaceTexture itself; surfacer is
        // cleared so that FetchRender returns null until a new texture is available.
        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // surface销毁后将不可用，需要停止对surface的用法
            if (surfacer != null && cberSurface != null) {
                cberSurface.invalidSurfaceWhenDestroyed();
            }
            surfacer = null;
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {

        }
    };
    /***************************listener*************************************************/
    // 进度监听
    private VideoProgress.ProgressListener progressListener = new VideoProgress.ProgressListener() {
        @Override
        public void onProgressMove(float percent) {
            // Keeps the controls up and cancels the pending hide while the thumb moves, so they
            // can't vanish mid-drag.
            handler.alwaysShowUI();

            int duration = manager.getDuration();
            // With duration 0 or less (not yet known) the left time label stays unchanged. For
            // example, a duration of 120000 ms at percent 0.5 shows "01:00".
            if (duration > 0) {
                timeLeft.setText(getTimeString((int) (duration * percent)));
            }
        }

        @Override
        public void onProgressClick(float percent) {
            manager.seekTo(percent);
            // The hide timer restarts only while playing; when paused the controls stay up.
            if (!manager.isPause()) {
                handler.hideUiDelay();
            }
        }

        @Override
        public void onProgressTouch(boolean onTouch) {
            isProgressOnTouch = onTouch;
        }
    };
    // 点击事件监听
    private View.OnClickListener listenerClick = new View.OnClickListener() {
        // One listener serves play, back, close, list and the list backdrop by comparing the
        // clicked view.
        @Override
        public void onClick(View v) {
            if (v == btnPlay) {
                // After a release the play button restarts from the beginning; otherwise it
                // toggles pause and resume.
                if (manager.isRelease()) {
                    manager.restart();
                } else if (manager.isPlaying()) {
                    manager.pause();
                } else {
                    manager.resume();
                }
            } else if (v == btnBack) {
                // The back button toggles the mode: from full screen it asks the host for small
                // screen, otherwise for full screen. The host is expected to call screenToSmall or
                // screenToFull to set screenStatus.
                if (screenStatus == 1) {
                    btnBack.setVisibility(GONE);
                    btnList.setVisibility(GONE);
                    if (playEventer != null) {
                        playEventer.onSmallScreen();
                    }
                } else {
                    btnBack.setVisibility(VISIBLE);
                    if (isHasPlayerList()) {
                        btnList.setVisibility(VISIBLE);
                    }
                    if (playEventer != null) {
                        playEventer.onFullScreen();
                    }
                }
            } else if (v == btnClose) {
                // 渲染先关闭掉，再释放资源
                crtPlayerListItem = null;
                setVisibility(GONE);
                release();
                if (playEventer != null) {
                    playEventer.onCloseScreen();
                }
            } else if (v == btnList) {
                // 打开播放列表
                playerListContainerRoot.setVisibility(VISIBLE);
                playerListContainer.startAnimation(playerListAnim);

                // Clears every entry's selection flag before marking the current one, so only one
                // row is highlighted when the list opens.
                for (int i = 0; playerDatas != null && i < playerDatas.size(); i++) {
                    playerDatas.get(i).uiSelected = false;
                }
                if (crtPlayerListItem != null) {
                    crtPlayerListItem.uiSelected = true;
                }
                adapter.notifyDataSetChanged();
            } else if (v == playerListContainerRoot) {
                // 关闭播放列表
                playerListContainerRoot.setVisibility(GONE);
            }
        }
    };
    /**
     * Resizes the small window while the corner button is dragged, keeping a 16:9 shape.
     */
    private DragScaleView.EventListener dragListener = new DragScaleView.EventListener() {
        @Override
        public void onDrag(float x, float y) {
            // Resizing only applies in small mode; drags in any other mode are ignored.
            if (screenStatus != 2) {
                return;
            }

            ViewGroup.LayoutParams lp = getLayoutParams();
            float width, height;
            // The larger of the two drag deltas drives the resize and the other side follows 16:9.
            // For example, width 320 dragged by x = 40, y = 10 gives 360 by 202.
            if (Math.abs(x) > Math.abs(y)) {
                width = getWidth() + x;
                height = width * 9.0f / 16.0f;
                lp.width = (int) width;
                lp.height = (int) height;
            } else {
                height = getHeight() + y;
                width = height * 16.0f / 9.0f;
                lp.width = (int) width;
                lp.height = (int) height;
            }
            // 设置最大
            int offset[] = new int[2];
            offset[0] = ((ViewGroup) getParent()).getWidth();// parent width
            offset[1] = ((ViewGroup) getParent()).getHeight();
            int temp;
            // The upper width bound is the shorter side of the parent. With a 1080x1920 parent,
            // widths above 1080 clamp to 1080 by 607.
            temp = offset[0] >= offset[1] ? offset[1] : offset[0];
            if (lp.width > temp) {
                lp.width = temp;
                lp.height = (int) (temp * 9.0f / 16.0f);
            }
            // The lower width bound. With the same parent, 360 becomes (int) 490.9 = 490 and the
            // height (int) 276.1 = 276.
            float tempWidth = temp / smallScreenWidthScale;
            if (lp.width < tempWidth) {
                lp.width = (int) tempWidth;
                lp.height = (int) (tempWidth * 9.0f / 16.0f);
            }

            // 不允许拖拽出上下边界
            float toRight = getWidth() + getX();
            float toBottom = getHeight() + getY();
            // Uses the size from before the new layout params apply, pulling the view back inside
            // the right edge and between the top and bottom bars.
            if (toRight > offset[0]) {
                setX(offset[0] - getWidth());
            }
            if (toBottom > offset[1] - bottomBarHeight) {
                setY(offset[1] - getHeight() - bottomBarHeight);
            } else if (toBottom < topBarHeight) {
                setY(topBarHeight);
            }
            setLayoutParams(lp);
        }

        @Override
        public void onTouch(boolean isTouched) {
            // 不处理
        }

        // Tapping the corner button does the same mode switch as the back button.
        @Override
        public void onClick() {
            // 也当做全屏处理
            if (screenStatus == 1) {
                btnBack.setVisibility(GONE);
                btnList.setVisibility(GONE);
                if (playEventer != null) {
                    playEventer.onSmallScreen();
                }
            } else {
                btnBack.setVisibility(VISIBLE);
                if (isHasPlayerList()) {
                    btnList.setVisibility(VISIBLE);
                }
                if (playEventer != null) {
                    playEventer.onFullScreen();
                }
            }
        }
    };
    /**************************************UI**************************************************************/

    public Render(Activity cc, Manager manager) {
        // manager is set only after init, so init must not touch manager.
        super(cc);
        handler = new UIHandler();
        init(cc);
        this.manager = manager;
    }

    /*************************************************open api*********************************/

    public void setTitle(String title) {
        playTitle = title;
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public boolean isFullScreen() {
        return screenStatus == 1;
    }

    public boolean isSmallScreen() {
        return screenStatus == 2;
    }


    public boolean isNormalScreen() {
        return screenStatus == 0;
    }

    // 横竖屏切换内部操作
    public void screenToFull() {
        // Shows the controls before changing screenStatus. The timers started there only depend on
        // the manager not being paused, not on the mode.
        triggerUI(true);
        screenStatus = 1;
        if (isVideo) {
            setBackgroundColor(Color.BLACK);
        }
        btnFull.setImageResource(R.mipmap.icon_player_screen_normal);
        timeLeft.setVisibility(VISIBLE);
        timeRight.setVisibility(VISIBLE);

        // Records an analytics event for entering full screen.
        FlurryAnalytics.OnFullPlay();
    }

    public void screenToNormal() {
        triggerUI(true);
        screenStatus = 0;

        btnList.setVisibility(GONE);
        playerListContainerRoot.setVisibility(GONE);

        btnFull.setImageResource(R.mipmap.icon_player_screen_full);
        timeLeft.setVisibility(VISIBLE);
        timeRight.setVisibility(VISIBLE);
    }

    public void screenToSmall() {
        triggerUI(true);
        screenStatus = 2;

        btnList.setVisibility(GONE);
        playerListContainerRoot.setVisibility(GONE);

        btnFull.setImageResource(R.mipmap.icon_player_screen_full_drag);
        timeLeft.setVisibility(GONE);
        timeRight.setVisibility(GONE);
        if (isVideo) {
            setBackgroundColor(Color.BLACK);
        }

        FlurryAnalytics.OnSmallPlay();
    }

    /**
     * Leaves full screen through the same path as a tap on the corner button; in other modes it
     * does nothing.
     */
    public void triggerFullScreen() {
        if (screenStatus == 1) {
            dragListener.onClick();
        }
    }

    public void release() {
        manager.release();
    }

    /**
     * Runs the close-button branch: clears the selected item, hides the view, releases the player
     * and notifies the host.
     */
    public void close() {
        listenerClick.onClick(btnClose);
    }

    private void init(Activity cc) {
        this.cc = cc;
        // parent
        setBackgroundColor(Color.TRANSPARENT);

        // 内容
        LayoutInflater.from(this.cc).inflate(R.layout.video_layer, this);
        // 视频渲染
        render = findViewById(R.id.render);
        // Must be registered before the texture becomes available, or the first Surface would
        // never reach cberSurface.
        render.setSurfaceTextureListener(listenerSurfaceTexture);
        // mask
        ivMusicIcon = findViewById(R.id.player_music_placeholder);
        masker = findViewById(R.id.masker);
        // center control
        btnPlay = findViewById(R.id.btn_play_pause);
        btnPlay.setOnClickListener(listenerClick);
        iconWait = findViewById(R.id.player_wait);

        // top bar
        layoutTop = findViewById(R.id.player_top_bar);
        btnBack = findViewById(R.id.player_back);
        btnClose = findViewById(R.id.player_close);
        tvTitle = findViewById(R.id.player_title);
        btnList = findViewById(R.id.player_btn_list);
        // 列表 由外向内
        playerListContainerRoot = findViewById(R.id.player_container_root);
        playerListContainerRoot.setOnClickListener(listenerClick);
        playerListContainer = findViewById(R.id.player_container_list);
        playerList = findViewById(R.id.player_list);
        btnList.setOnClickListener(listenerClick);
        // The slide-in animation is loaded once here and replayed each time the playlist button is
        // pressed.
        playerListAnim = AnimationUtils.loadAnimation(cc, R.anim.player_list);
        adapter = new AdapterForPlayList();
        playerList.setLayoutManager(new LinearLayoutManager(cc));
        DividerItemDecoration divider = new DividerItemDecoration(cc, DividerItemDecoration.VERTICAL);
        divider.setDrawable(cc.getResources().getDrawable(R.drawable.divider_dddddd));
        playerList.addItemDecoration(divider);
        playerList.setAdapter(adapter);

        // bottom bar
        layoutBottom = findViewById(R.id.player_bottom_bar);
        btnFull = findViewById(R.id.player_full_small);
        btnFull.setListener(dragListener);
        timeLeft = findViewById(R.id.player_time_left);
        timeRight = findViewById(R.id.player_time_right);
        progress = findViewById(R.id.major_progress);
        progress.setListener(progressListener);

        btnBack.setOnClickListener(listenerClick);
        btnClose.setOnClickListener(listenerClick);

        ViewConfiguration configuration = ViewConfiguration.get(cc);
        // The platform touch slop, in pixels, that a small-mode touch must exceed before it counts
        // as a drag.
        moveSlop = configuration.getScaledTouchSlop();
    }

    /***********************************public method********************************************************/

    /**
     * 设置顶部和底部可以排除的偏移固定高度
     */
    public void setTopBottomBarHeight(int top, int bottom) {
        topBarHeight = top;
        bottomBarHeight = bottom;
    }

    public int getTopBarHeight() {
        return topBarHeight;
    }

    public int getBottomBarHeight() {
        return bottomBarHeight;
    }

    public void setFisrtRenderListener(OnFirstRender listener) {
        cberOnFirstRender = listener;
    }

    public void setPlayerListener(OnPlayEvent listener) {
        playEventer = listener;
    }

    public Bitmap getRenderFrame() {
        if (render != null) {
            return render.getBitmap();
        }
        return null;
    }

    /**
     * Resets the video size to -1 until onVideoSizeChanged reports it. The texture stays invisible
     * (alpha 0) until onInfo reports the first frame, so the previous content can't show through.
     * Audio gets the music background and icon.
     */
    public void notifyStartPlay(boolean isVideo) {
        videoWidth = -1;
        videoHeight = -1;

        if (isVideo) {
            this.isVideo = true;
            if (!isFullScreen() && !isSmallScreen()) {
                setBackgroundColor(Color.TRANSPARENT);
            } else {
                setBackgroundColor(Color.BLACK);
            }
            ivMusicIcon.setVisibility(GONE);
        } else {
            this.isVideo = false;
            setBackgroundResource(R.drawable.player_bg);
            ivMusicIcon.setVisibility(VISIBLE);
        }
        render.setAlpha(0.0f);
    }

    /**
     * For audio this returns 1 wide and 0 high instead of the stored size; for video it returns -1
     * until the size is known.
     */
    public int getVideoWidth() {
        if (!isVideo) {
            return 1;
        }
        return videoWidth;
    }

    public int getVideoHeight() {
        if (!isVideo) {
            return 0;
        }
        return videoHeight;
    }

    private boolean isHasPlayerList() {
        return playerDatas != null && playerDatas.size() > 0;
    }

    /**
     * Records the listener for later surface events and returns the current Surface, which is null
     * if the texture is not yet available or was destroyed.
     */
    @Override
    public Surface FetchRender(IPlayerSurface listener) {
        cberSurface = listener;
        return surfacer;
    }

    @Override
    public void onCompletion() {
    }

    /**
     * At natural completion the player is released first, so the play button then takes the
     * restart path.
     */
    @Override
    public void onAutoCompletion() {
        manager.release();
        showComplete();
    }

    @Override
    public void onBuffering(int percent) {
    }

    /**
     * In full screen, a landscape video asks for sensor landscape and a portrait one asks for
     * portrait; a square video leaves the orientation alone. The request is made only if it
     * differs from the current one.
     */
    @Override
    public void onVideoSizeChanged(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        render.setVideoSize(videoWidth, videoHeight);

        if (screenStatus == 1) {
            if (videoWidth > videoHeight) {
                if (cc.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE) {
                    cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                }
            } else if (videoHeight > videoWidth) {
                if (cc.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    cc.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        }
    }

    @Override
    public void onInfo(int where, int what) {
        if (where == 3) {// 首帧视频渲染开始
            setBackgroundColor(Color.BLACK);
            render.setAlpha(1.0f);
            // The first-frame listener is called at most once, then dropped; it must be set again
            // for the next playback.
            if (cberOnFirstRender != null) {
                cberOnFirstRender.onFirstRender();
                cberOnFirstRender = null;
            }
        }
    }

    @Override
    public void onTimedText(TimedText text) {

    }

    @Override
    public void onError(String error) {
        showError();
    }

    @Override
    public void OnAudioFocusChange(int change) {
    }

    /**
     * Keeps the screen awake while preparing or playing and lets it sleep when paused or released.
     */
    @Override
    public void onStatusChange(int status) {
        if (status == 3001) {// prepare
            setKeepScreenOn(true);
        } else if (status == 3008) {// release
            setKeepScreenOn(false);
        } else if (status == 3002) {// 开始缓冲
            isTrigger = true;
            triggerUI(true);
            btnPlay.setVisibility(GONE);
            showWait(true);
        } else if (status == 3003) {// 缓冲结束
            timeLeft.setText(getTimeString(manager.getCurrentPosition()));
            timeRight.setText(getTimeString(manager.getDuration()));
            progress.setMajor(manager.getPlayPositionScale());

            // Playback resumes automatically when buffering ends, even if it was paused before
            // buffering began.
            manager.resume();

            showWait(false);
        } else if (status == 3004) {// 开始播放
            setKeepScreenOn(true);

            showWait(false);
            masker.setVisibility(GONE);
            masker.setImageBitmap(null);
            // The paused-frame bitmap is no longer needed once video plays, so its memory is freed
            // here.
            if (playScreen != null && !playScreen.isRecycled()) {
                playScreen.recycle();
                playScreen = null;
            }
            handler.hideUiDelay();
            btnPlay.setImageResource(R.mipmap.icon_player_pause);
            handler.resumeDelay();

        } else if (status == 3005) {// 暂停
            setKeepScreenOn(false);

            showWait(false);
            handler.cancelDelay();
            isTrigger = true;
            triggerUI(true);
            btnPlay.setImageResource(R.mipmap.icon_player_play);
        }
    }

    /**
     * Consumes touches in full and small modes but not in normal mode, where a tap only toggles
     * the controls on ACTION_DOWN.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (screenStatus) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    isTrigger = !isTrigger;
                    triggerUI(isTrigger);
                }
                return false;
            case 1:
                // In full screen the controls toggle on release or cancel, so one tap toggles
                // once.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        isTrigger = !isTrigger;
                        triggerUI(isTrigger);
                        break;
                }
                return true;
            case 2:
                float x, y;
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x = event.getRawX();
                        y = event.getRawY();
                        downX = x;
                        downY = y;
                        isMoved = false;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        if (!isMoved) {
                            isTrigger = !isTrigger;
                            triggerUI(isTrigger);
                        }
                        break;
                    case MotionEvent.ACTION_MOVE:
                        x = event.getRawX();
                        y = event.getRawY();
                        // Until the slop is passed nothing moves. downX and downY are then reset
                        // to the current point and the view position saved, so the view doesn't
                        // jump by the slop distance when dragging starts.
                        if (!isMoved) {
                            if (Math.abs(x - downX) > moveSlop //
                                    || Math.abs(y - downY) > moveSlop) {
                                isMoved = true;
                                downX = x;
                                downY = y;
                                viewX = getX();
                                viewY = getY();
                            }
                            return true;
                        }

                        // 不允许拖拽出上下边界
                        x = x - downX;
                        y = y - downY;
                        float toX = viewX + x;
                        float toY = viewY + y;
                        final float left = 0.0f;
                        float right = ((ViewGroup) getParent()).getWidth();
                        float top = topBarHeight;
                        float bottom = ((ViewGroup) getParent()).getHeight();

                        if (toX < left) {
                            toX = left;
                        } else if (toX + getWidth() > right) {
                            toX = right - getWidth();
                        }

                        if (toY < top) {
                            toY = top;
                        } else if (toY + getHeight() > bottom - bottomBarHeight) {
                            toY = bottom - bottomBarHeight - getHeight();
                        }

                        setX(toX);
                        setY(toY);
                        break;
                }
                return true;
        }
        return false;
    }
    /********************************************activity 生命周期********************************************/

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    /**
     * Each time the layer becomes visible, the back and list buttons are reset to match the mode:
     * shown in full screen, hidden otherwise.
     */
    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);

        if (visibility == VISIBLE) {
            if (isFullScreen()) {
                btnBack.setVisibility(VISIBLE);
                if (isHasPlayerList()) {
                    btnList.setVisibility(VISIBLE);
                }
            } else {
                btnBack.setVisibility(GONE);
                btnList.setVisibility(GONE);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Drops the pending hide and progress messages so they can't touch views after the layer
        // leaves the window.
        handler.removeCallbacksAndMessages(null);
    }

    public void onActivityResume() {
        if (playScreen != null && !playScreen.isRecycled()) {
            masker.setImageBitmap(playScreen);
            masker.setVisibility(VISIBLE);
        }
    }

    /**
     * When the host pauses during playback or while paused, this pauses the player and keeps a
     * copy of the current frame. Any older frame is recycled first, so only one bitmap is held.
     */
    public void onActivityPause() {
        if (manager.isPlaying() || manager.isPause()) {
            manager.pause();
            if (playScreen != null && !playScreen.isRecycled()) {
                masker.setImageBitmap(null);
                playScreen.recycle();
                playScreen = null;
            }
            playScreen = getRenderFrame();
        }
    }

    /**
     * Shows the stored frame if it is still usable; otherwise clears and hides the masker.
     */
    public void setMaskerBitmap() {
        if (playScreen != null && !playScreen.isRecycled()) {
            masker.setImageBitmap(playScreen);
            masker.setVisibility(VISIBLE);
        } else {
            masker.setImageBitmap(null);
            masker.setVisibility(GONE);
        }
    }

    /************************************************utl********************************************/
    // 触发UI
    private void triggerUI(boolean isTrigger) {
        // Does nothing after release, so completion and error screens aren't overwritten by
        // touches.
        if (manager == null || manager.isRelease()) {
            return;
        }

        if (isTrigger) {
            btnPlay.setVisibility(VISIBLE);
            layoutTop.setVisibility(VISIBLE);
            if (isFullScreen() && isHasPlayerList()) {
                btnList.setVisibility(VISIBLE);
            }
            layoutBottom.setVisibility(VISIBLE);
            // While paused the controls stay up with no hide timer; while playing they hide after
            // 4 s and the progress refresh starts.
            if (!manager.isPause()) {
                handler.updateProgress();
                handler.hideUiDelay();
            }
        } else {
            btnPlay.setVisibility(GONE);
            layoutTop.setVisibility(GONE);
            layoutBottom.setVisibility(GONE);
            // The list button is hidden only here in full screen; in the other modes it was
            // already hidden when the mode was entered.
            if (isFullScreen()) {
                btnList.setVisibility(GONE);
            }
        }
    }

    // 转圈显示
    private void showWait(boolean on) {
        if (on && iconWait.getVisibility() != VISIBLE) {
            iconWait.setVisibility(VISIBLE);
        } else if (!on && iconWait.getVisibility() != GONE) {
            iconWait.setVisibility(GONE);
        }
    }

    /**
     * Cancels both timers, shows the play button and top bar, hides the bottom bar and sets the
     * progress to zero. isTrigger is set so it matches the controls now shown.
     */
    private void showComplete() {
        handler.removeCallbacksAndMessages(null);

        btnPlay.setVisibility(VISIBLE);
        btnPlay.setImageResource(R.mipmap.icon_player_play);
        layoutTop.setVisibility(VISIBLE);
        iconWait.setVisibility(GONE);
        progress.setMajor(0);
        layoutBottom.setVisibility(GONE);
        if (isFullScreen() && isHasPlayerList()) {
            btnList.setVisibility(VISIBLE);
        }

        isTrigger = true;
    }

    private void showError() {
        handler.removeCallbacksAndMessages(null);

        btnPlay.setVisibility(VISIBLE);
        btnPlay.setImageResource(R.mipmap.icon_player_play);
        layoutTop.setVisibility(VISIBLE);
        iconWait.setVisibility(GONE);
        progress.setMajor(0);
        layoutBottom.setVisibility(GONE);
        if (isFullScreen() && isHasPlayerList()) {
            btnList.setVisibility(VISIBLE);
        }

        isTrigger = true;
    }

    /**
     * Turns milliseconds into [h:]mm:ss; the hour field appears only when non-zero and is not
     * padded. For example, 3725000 gives "1:02:05", and 65000 gives "01:05".
     */
    private String getTimeString(int mse) {
        StringBuffer sb = new StringBuffer();
        int hour = mse / (60 * 60 * 1000);
        if (hour > 0) {
            sb.append(hour).append(':');
        }

        mse = mse % (60 * 60 * 1000);
        int divid = 60 * 1000;
        if ((hour = mse / divid) < 10) {
            sb.append(0).append(hour).append(':');
        } else {
            sb.append(hour).append(':');
        }

        mse = mse % divid;
        divid = 1000;
        if ((hour = mse / divid) < 10) {
            sb.append(0).append(hour);
        } else {
            sb.append(hour);
        }
        return sb.toString();
    }

    /*****************************************列表数据集处理***************************************/
    public void updatePlayerList(ArrayList<ResourceEntity> datas) {
        // An empty or null list is stored as given; otherwise a new list keeps only entries of
        // type 2 or 12, and the caller's list is left unchanged.
        if(datas==null||datas.isEmpty()){
            playerDatas=datas;
        }else{
            playerDatas = new ArrayList<ResourceEntity>();
            ResourceEntity entity;
            for (int i = 0; i < datas.size(); i++) {
                entity = datas.get(i);
                if (entity.type == 2 || entity.type == 12) {
                    playerDatas.add(entity);
                }
            }
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /********************************************class********************************************/
    private class UIHandler extends Handler {
        /**
         * Message 10 hides the controls after 4000 ms; each call replaces the earlier one, so the
         * delay restarts.
         */
        public void hideUiDelay() {
            removeMessages(10);
            sendEmptyMessageDelayed(10, 4000);
        }

        public void alwaysShowUI() {
            isTrigger = true;
            triggerUI(isTrigger);
            removeMessages(10);
        }

        /**
         * Message 11 refreshes the progress bar every 500 ms. Removing any queued copy first keeps
         * a single refresh loop running.
         */
        public void updateProgress() {
            removeMessages(11);
            progress.setMajor(manager.getPlayPositionScale());
            sendEmptyMessageDelayed(11, 500);
        }

        public void cancelDelay() {
            removeCallbacksAndMessages(null);
        }

        public void resumeDelay() {
            updateProgress();
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 10) {
                isTrigger = false;
                triggerUI(isTrigger);
            } else if (msg.what == 11) {
                // The loop ends by itself once the controls are hidden; triggerUI starts it again
                // when they reappear.
                if (!isTrigger) {
                    return;
                }
                // While the thumb is held, the tick leaves the label and bar alone, so the drag
                // preview from onProgressMove isn't overwritten.
                if (!isProgressOnTouch) {
                    timeLeft.setText(getTimeString(manager.getCurrentPosition()));
                    progress.setMajor(manager.getPlayPositionScale());
                }

                sendEmptyMessageDelayed(11, 500);
            }
        }
    }

    /**
     * Reads the shared playerDatas each time; callers must call notifyDataSetChanged after
     * changing it.
     */
    private class AdapterForPlayList extends RecyclerView.Adapter<ItemHolder> {
        @Override
        public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(cc).inflate(R.layout.player_list_item, parent, false);
            return new ItemHolder(v);
        }

        @Override
        public void onBindViewHolder(ItemHolder holder, int position) {
            holder.bind(playerDatas.get(position));
        }

        @Override
        public int getItemCount() {
            return playerDatas == null ? 0 : playerDatas.size();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder {
        private LinearLayout root;
        private ImageView ivIcon;
        private TextView tvTitle;
        private TextView tvInfo;

        private ResourceEntity entity;

        public ItemHolder(View itemView) {
            super(itemView);
            root = (LinearLayout) itemView;
            ivIcon = root.findViewById(R.id.player_list_icon);
            tvTitle = root.findViewById(R.id.player_list_title);
            tvInfo = root.findViewById(R.id.player_list_info);

            root.setOnClickListener(itemClickListener);
        }

        /**
         * A selected row gets a light grey background. Type 2 shows the video icon; any other type
         * shows the music icon.
         */
        public void bind(ResourceEntity info) {
            entity = info;

            tvTitle.setText(entity.data.name);
            if (entity.uiSelected) {
                root.setBackgroundColor(0xFFDDDDDD);
            } else {
                root.setBackgroundColor(Color.TRANSPARENT);
            }
            if (entity.type == 2) {
                ivIcon.setImageResource(R.mipmap.icon_hint_video);
            } else {
                ivIcon.setImageResource(R.mipmap.icon_hint_music);
            }

            tvInfo.setText(CommonUtil.formatFileSize(entity.data.length));
        }

        /**
         * Tapping a row closes the list, starts that entry through the manager with any request
         * headers, updates the title and host, and moves the selection mark.
         */
        private View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playerListContainerRoot.getVisibility() == VISIBLE) {
                    // 关闭播放列表
                    playerListContainerRoot.setVisibility(GONE);
                }
                // 切换资源
                Map<String, String> headers = new HashMap<>();
                // originUrl may hold header pairs. Pairs are separated by the first token and key
                // from value by the second. When there is only one part, a single pair is parsed
                // if the key-value separator is present.
                if (entity.data.originUrl != null && entity.data.originUrl.length() > 0) {
                    String[] result = CommonUtil.splitString(entity.data.originUrl, "[this<>map<>list]", false);
                    if (result != null) {
                        if (result.length > 1) {
                            String[] tempHeaders;
                            for (int i = 0; i < result.length; i++) {
                                tempHeaders = CommonUtil.splitString(result[i], "[=+v+=]", false);
                                headers.put(tempHeaders[0], tempHeaders[1]);
                            }
                        } else if (entity.data.originUrl.contains("[=+v+=]")) {
                            String[] tempHeaders = CommonUtil.splitString(entity.data.originUrl, "[=+v+=]", false);
                            headers.put(tempHeaders[0], tempHeaders[1]);
                        }
                    }
                }
                manager.start(entity.data.path, headers);
                setTitle(entity.data.name);
                // 设置外侧
                if (playEventer != null) {
                    playEventer.onPlayerChangeSource(entity);
                }

                // Types 11 and 12 play as audio; every other type plays as video.
                if (entity.type == 12 || entity.type == 11) {
                    notifyStartPlay(false);
                } else {
                    notifyStartPlay(true);
                }

                // 替换暂停position item的数据
                playerPauseItem = entity;

                // Clears the old entry's flag so only the new one is highlighted when the list is
                // next drawn.
                if (crtPlayerListItem != null) {
                    crtPlayerListItem.uiSelected = false;
                }
                crtPlayerListItem = entity;
            }
        };
    }
}
