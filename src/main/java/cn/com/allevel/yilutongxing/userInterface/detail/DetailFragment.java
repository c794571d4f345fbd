/*
 * Shows one project and its comments: a header view bound to the project sits above the comment
 * rows in a pull-to-refresh list. initViews seeds the project from the cache or a placeholder,
 * binds views, builds the list, then requests the user's info, the project info and the first
 * comment page. Each response callback updates the header, cache, icons or adapter. Pulling down
 * reloads the project and the first page; pulling up appends the next page. Item events on a
 * comment open a delete/report popup or set the reply target that sendComment attaches to the next
 * post.
 */
package cn.com.allevel.yilutongxing.userInterface.detail;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;

import cn.com.allevel.yilutongxing.R;
import cn.com.allevel.yilutongxing.TApp;
import cn.com.allevel.yilutongxing.cache.ProjectCache;
import cn.com.allevel.yilutongxing.http.HttpAsyncTask;
import cn.com.allevel.yilutongxing.http.HttpRequest;
import cn.com.allevel.yilutongxing.http.ResultCallback;
import cn.com.allevel.yilutongxing.model.jsonModel.Comment;
import cn.com.allevel.yilutongxing.model.jsonModel.DetailResponseMap;
import cn.com.allevel.yilutongxing.model.jsonModel.Project;
import cn.com.allevel.yilutongxing.model.jsonModel.User;
import cn.com.allevel.yilutongxing.userInterface.ItemEventListener;
import cn.com.allevel.yilutongxing.userInterface.TFragment;
import cn.com.allevel.yilutongxing.userInterface.web.WebBrowserActivity;
import cn.com.allevel.yilutongxing.util.DensityUtils;
import cn.com.allevel.yilutongxing.util.JsonUtils;
import cn.com.allevel.yilutongxing.util.LogUtils;
import cn.com.allevel.yilutongxing.util.LoginChecker;
import cn.com.allevel.yilutongxing.util.LoginManager;
import cn.com.allevel.yilutongxing.util.ShareUtils;
import cn.com.allevel.yilutongxing.util.VoteNotifier;
import cn.com.allevel.yilutongxing.util.helper.LoadingDialog;
import cn.com.allevel.yilutongxing.util.helper.ReportManager;
import cn.com.allevel.yilutongxing.util.helper.ToastUtil;
import cn.com.allevel.yilutongxing.view.dialog.ShareDialog;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshBase;
import cn.com.allevel.yilutongxing.view.pulltorefresh.PullToRefreshListView;

public class DetailFragment extends TFragment implements View.OnClickListener, View.OnTouchListener, PullToRefreshBase.OnRefreshListener2<ListView>{
    
    /**======================================== control ========================================**/
    
    // header头布局视图
    private DetailHeaderView projectHeaderView;
    
    private PullToRefreshListView pullToRefreshList;
    
    private ListView commentListView;
    
    /**
     * Visible only while logged out (set in onResume); a tap on it runs just the login check in
     * onClick.
     */
    private View commentMask;
    
    // 回到顶部按钮
    private View back2TopButton;
    
    // 回到顶部按钮动画视图
    private View back2TopAnimView;
    
    // 评论输入框
    private EditText commentInput;
    
    private LoadingDialog loadingDialog;
    
    /**
     * Holds the latest comment popup; the popup's own listeners dismiss it through this field.
     */
    private PopupWindow popupWindow;
    
    // 收藏图标
    private ImageView collectionIcon;
    
    /**======================================== data ========================================**/
    
    private long itemId;
    
    /**
     * Replaced by loadProjectInfo with the server copy; the collection toggle, sharing and the
     * delete-menu rules read whichever copy is current.
     */
    private Project project;
    
    // 评论adapter
    private CommentAdapter commentAdapter;
    
    // 评论对象
    private Comment replyTarget;
    
    /**
     * Set only when scrolling stops with the header more than 150dp above the top; every scroll
     * state change clears it first.
     */
    private boolean backToTopArmed = false;
    
    /**
     * Kept as a field so its button listeners can dismiss it.
     */
    private AlertDialog deleteDialog;
    
    /**
     * 设置回到顶部图标可见性动画
     */
    private void setBack2TopVisible(boolean visible) {
        AnimatorSet b2tAnimator = new AnimatorSet();
        
        // Animates from the button's current offset, so a reversal mid-slide continues smoothly: 0
        // returns it to its laid-out place, 40dp shifts it right.
        float endX = visible ? 0 : DensityUtils.dpToPx(40f);
        b2tAnimator.playTogether(
                ObjectAnimator.ofFloat(back2TopButton, "translationX", back2TopButton.getTranslationX(), endX)
        );
        b2tAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        b2tAnimator.setDuration(300);
        b2tAnimator.start();
    }
    
    /**
     * 执行到顶部按钮的动画。动画运行时渐隐渐去的是back2TopAnimView，运行结束back2Top才会出现
     */
    private void runBack2TopAnimation() {
        // The list scrolls to the top while a separate copy view flies 300dp up and fades out; the
        // real button stays hidden until the animation ends.
        commentListView.smoothScrollToPositionFromTop(0, 0);
        
        AnimatorSet b2tAnimator = new AnimatorSet();
        back2TopAnimView.setVisibility(View.VISIBLE);
        back2TopButton.setVisibility(View.INVISIBLE);
        b2tAnimator.playTogether(
                ObjectAnimator.ofFloat(back2TopAnimView, "translationY", 0, DensityUtils.dpToPx(-300f)),
                ObjectAnimator.ofFloat(back2TopAnimView, "alpha", 1, 0)
        );
        b2tAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        b2tAnimator.setDuration(300);
        b2tAnimator.start();
        
        // Added after start(): onAnimationStart fires inside start() and is missed, but it is
        // empty. End and cancel both restore the real button 40dp to the right, so the next idle
        // stop slides it back in.
        b2tAnimator.addListener(new Animator.AnimatorListener() {
            @Override public void onAnimationStart(Animator animation) {}
            @Override public void onAnimationCancel(Animator animation) {
                back2TopAnimView.setVisibility(View.INVISIBLE);
                back2TopButton.setVisibility(View.VISIBLE);
                back2TopButton.setTranslationX(DensityUtils.dpToPx(40f));
            }
            
            @Override public void onAnimationRepeat(Animator animation) {}
            
            @Override
            public void onAnimationEnd(Animator animation) {
                back2TopAnimView.setVisibility(View.INVISIBLE);
                back2TopButton.setVisibility(View.VISIBLE);
                back2TopButton.setTranslationX(DensityUtils.dpToPx(40f));
            }
        });
    }
    
    /**
     * 发表回复时显示输入框提示文字hint对象
     */
    private void updateCommentHint() {
        // With a reply target the hint is the reply prompt plus the target's nickname and a colon;
        // without one it is the plain comment hint.
        commentInput.setHint((replyTarget != null) ?
                getActivity().getString(R.string.response_hint) + replyTarget.getNickname() + ":" :
                getActivity().getString(R.string.comment_hint));
        commentInput.requestFocus();
    }
    
    
    /**
     * Posts the logged-in uid and passes the returned user's oil value to VoteNotifier; non-200
     * codes and parse errors are dropped silently.
     */
    private void fetchUserInfo(){
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/user/simple/info", TApp.getInstance());
        
        task.addParam("userId", LoginManager.getUid());
        task.execute();
        task.setListener(new ResultCallback() {
            @Override public void onResult(int code, String message, String result, Object extras) {
                if (code != 200) return;
                try {
                    User user = JsonUtils.fromJson(result, User.class);
                    VoteNotifier.getInstance().updateOil(user.getOil());
                } catch (Exception e) {
                }
            }
        });
    }
    
    
    /**
     * 切换收藏与取消收藏。通过request发包到服务器端
     */
    private void toggleCollection() {
        // Flips the flag before the request is sent: isCollection 1 sends type 0 and shows the
        // plain icon, anything else sends 1 and shows the selected icon. The response is ignored,
        // so the icon and local project keep the new state whatever the server answers.
        int newType = project.getIsCollection() == 1 ? 0 : 1;
        
        collectionIcon.setImageResource(newType == 1 ? R.drawable.ic_collect_s : R.drawable.ic_collect);
        project.setIsCollection(newType);
        
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/collection/item", getActivity());
        task.addParam("itemId", itemId);
        task.addParam("type", newType);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extras) {
            
            }
        });
    }
    
    
    
    @Override
    protected void initViews() {
        loadingDialog = LoadingDialog.create(getActivity(), "加载中...");
        
        // The id comes from the host activity's intent extras, not from fragment arguments.
        itemId = getActivity().getIntent().getExtras().getLong("itemId");
    
        // 使用itemId以防没有从远程加载
        project = ProjectCache.getInstance().get(itemId);
        // Without a cached entry an id-only placeholder is used, so the header has an object to
        // bind until loadProjectInfo replaces it.
        if (project == null) {
            project = new Project();
            project.setId(itemId);
            project.setStatus(3901);
        }
        
        // Order matters. bindViews assigns back2TopButton and commentInput, which initListView's
        // listeners use. initListView creates commentAdapter and projectHeaderView, which the
        // loaders' callbacks use.
        bindViews();
    
        initListView();
    
        fetchUserInfo();
    
        // 加载项目详情
        loadProjectInfo();
    
        // 从头加载评论
        loadComments(false);
        
    }
    
    
    /**
     *
     * @param alpha = (1.0f)为不透明       (0.0000001~0.9999999)为半透明    (0.0f)为全透明
     */
    public void setWindowAlpha(float alpha){
        
        // Dims the whole activity window; showCommentPopup sets 0.5, and dismissal and the back
        // key restore 1.
        WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
        
        params.alpha = alpha;
        getActivity().getWindow().setAttributes(params);
        
    }
    
    
    public void showCommentPopup(int position, View parentView){
        
        View commentView = LayoutInflater.from(getActivity()).inflate(R.layout.detail_popwindow_content,null);
        // The last argument makes the popup focusable, so it takes focus away from the list and
        // input while open.
        popupWindow = new PopupWindow(commentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
        
        popupWindow.setAnimationStyle(R.style.PopupWindowAnimation);
        popupWindow.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            
            @Override
            public void onDismiss() {
                setWindowAlpha(1f);
            }
        });
        
        LinearLayout delete = (LinearLayout)commentView.findViewById(R.id.llDeleteMyComment);
        TextView textCancel = (TextView)commentView.findViewById(R.id.tvDetailPopWindowCancel);
        
        LinearLayout accusationComment = (LinearLayout)commentView.findViewById(R.id.llDetailAccusationContent);
        LinearLayout accusationUser = (LinearLayout)commentView.findViewById(R.id.llDetailAccusationUser);
        
        // Lets the content view take focus so its key listener receives the back key.
        commentView.setFocusableInTouchMode(true);
        
        commentView.setOnKeyListener(new View.OnKeyListener() {
            @Override public boolean onKey(View v, int keyCode, KeyEvent event) {
                if( keyCode == KeyEvent.KEYCODE_BACK){
                    popupWindow.dismiss();
                    setWindowAlpha(1f);
                    return true;
                }
                return false;
            }
        });
        
        setWindowAlpha(0.5f);
        
        // 判断删除评论显示与隐藏
        if (project == null || project.getUser() == null || project.getUser().getId() != LoginManager.getUid()){
            if (commentAdapter.getComment(position).getUserId() != LoginManager.getUid()){
              delete.setVisibility(View.GONE);
            }else {
              accusationComment.setVisibility(View.GONE);
              accusationUser.setVisibility(View.GONE);
              accusationComment.setVisibility(View.GONE);
            }
        }
        
        // 删除评论
        delete.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (popupWindow.isShowing() && popupWindow != null){
                    popupWindow.dismiss();
                }
                // The position is the one captured when the popup opened; the comment is looked up
                // again at tap time.
                long commentId = commentAdapter.getComment(position).getId();
                    LogUtils.logInfo("CommentId---------------------------------------------->>>>>>>>>>>>>>>>" + commentId);
                    showDeleteCommentDialog(commentId,position);
            }
        });
        
        // 举报评论
        accusationComment.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (popupWindow.isShowing() && popupWindow != null){
                    popupWindow.dismiss();
                }
                // Reports the comment by its id; the user report below passes the commenter's id
                // with a different code.
                ReportManager.getInstance().reportItem(getActivity(), 155, commentAdapter.getComment(position).getId());
            }
        });
    
        // 举报人
        accusationUser.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
            
                if (popupWindow.isShowing() && popupWindow != null){
                    popupWindow.dismiss();
                }
                ReportManager.getInstance().reportItem(getActivity(), 152, commentAdapter.getComment(position).getUserId());
            
            }
        });
        
        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (popupWindow.isShowing() && popupWindow != null){
                    popupWindow.dismiss();
                }
            }
        });
    }
    
    /**
     * Shows the loading dialog and posts the comment id. On 200 it removes the row at the position
     * captured when the popup opened; other codes show the server message.
     */
    public void deleteComment(long commentId, int position){
        loadingDialog.show();
        
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/delete", getActivity());
        task.addParam("commentId", commentId);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override public void onResult(int code, String message, String result, Object extras) {
                if (loadingDialog != null & loadingDialog.isShowing())
                    loadingDialog.cancel();
                
                if (code == 200){
                    // adapter中删除本条评论
                    commentAdapter.removeComment(position);
                }else{
                    ToastUtil.getInstance().showToast(getActivity(), message);
                }
                
            }
        });
        
    }
    
    /**
     * 顶部下拉刷新
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Reloads both the project and the first comment page; only the comment callback ends the
        // refresh indicator.
        loadProjectInfo();
        loadComments(false);
    }
    
    /**
     * listView按页加载评论
     * @param loadAfterData
     */
    public void loadComments(final boolean loadAfterData){
        // Pages of 40: start is 0 for a fresh load, or the adapter's current count when appending,
        // so with 40 rows loaded the next request starts at 40.
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/list", getActivity());
        task.addParam("count", 40);
        task.addParam("start", loadAfterData ? commentAdapter.getCount() : 0);
        task.addParam("itemId", itemId);
        task.addParam("itemDynamicId", "");
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extras) {
                // The indicator stops on every response, failures included, before the result is
                // inspected.
                pullToRefreshList.onRefreshComplete();
                if (result == null) {
                    return;
                }
                Comment[] lst = JsonUtils.fromJson(result, Comment[].class);
                // An empty or unparseable page leaves the adapter as it was, so a pull-down that
                // returns no comments keeps the old rows.
                if (lst != null && lst.length > 0) {
                    commentAdapter.setComments(Arrays.asList(lst), loadAfterData);
                }
            }
        });
    }
    
    /**
     * 分享视图内容
     */
    public void shareProject(int type) {
        ShareUtils.shareItem(this.project, type);
    }
    
    /**
     * 删除评论的弹框
     * @param commentId
     * @param position
     */
    public void showDeleteCommentDialog(final long commentId, final int position){
        
        // The custom layout is set on the dialog's window after show(), and both buttons are
        // looked up in that layout.
        deleteDialog = new AlertDialog.Builder(getActivity()).create();
        deleteDialog.show();
        deleteDialog.getWindow().setContentView(R.layout.my_dialog_style_delete_my_comment);
        deleteDialog.getWindow().findViewById(R.id.tvDeleteMyCommentDialogSure).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Deletion is started with the captured id and position, then the dialog closes;
                // the request's own loading dialog covers the wait.
                deleteComment(commentId, position);
                deleteDialog.dismiss();
            }
        });
    
        deleteDialog.getWindow().findViewById(R.id.tvDeleteMyCommentDialogCancle).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
    
    }
    
    /**
     * listView向上滑动加载下一页评论内容，此时加载跟着上一页之后的数据
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        
        loadComments(true);
        
    }
    
    public void initListView(){
    
        // The inner ListView of the pull-to-refresh wrapper carries the header, footer, adapter
        // and all list listeners.
        pullToRefreshList = (PullToRefreshListView) findView(R.id.lvEAFDetailComment);
        commentListView = pullToRefreshList.getRefreshableView();
    
        // Any touch on the list hides the keyboard (see onTouch).
        commentListView.setOnTouchListener(this);
    
        commentListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        
            @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
            
                LogUtils.logPackageError("----state:" + scrollState + "-----");
            
                // Disarms first, so the button only acts after an idle stop far enough down
                // re-arms it.
                backToTopArmed = false;
                // 滑动（手指接触屏幕）
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL){
                
                    // 隐藏到顶按钮
                    setBack2TopVisible(false);
                
                }
                // 停止滑动
                else if (scrollState == SCROLL_STATE_IDLE){
                
                    // 显示到顶按钮
                    if (-projectHeaderView.getY() > DensityUtils.dpToPx(150f)) {
                        setBack2TopVisible(true);
                        backToTopArmed = true;
                    }
                
                }
            }
        
            @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            
                if (projectHeaderView != null) {
                    // Title bar opacity follows scroll: alpha stays 0 for the first 50dp, then
                    // ramps over the next 150dp. For example, header y=-125dp gives tmp 75dp and
                    // alpha 0.5, and y=-300dp clamps to 1.
                    float tmp = -projectHeaderView.getY() - DensityUtils.dpToPx(50f);
                    float alpha = tmp >= 0 ? tmp : 0;
                    final float maxTranslatioin = DensityUtils.dpToPx(150f);
                    alpha = alpha < maxTranslatioin ? alpha : maxTranslatioin;
                
                    findView(R.id.titleLayout).setAlpha(alpha / maxTranslatioin);
                }
            }
        });
    
        commentAdapter = new CommentAdapter(getActivity());
    
        // Built with the project as it stands now; loadProjectInfo later calls setProject again
        // with the server copy.
        projectHeaderView = new DetailHeaderView(getContext());
        projectHeaderView.setProject(project);
        commentListView.addHeaderView(projectHeaderView);
    
        // A blank 50dp footer pads the end of the list.
        View footerView = new View(getContext());
        footerView.setMinimumHeight(DensityUtils.dpToPx(50f));
        commentListView.addFooterView(footerView);
        commentListView.setAdapter(commentAdapter);
        
        pullToRefreshList.setOnRefreshListener(this);
    
        commentAdapter.setItemEventListener(new ItemEventListener() {
            @Override public void onItemEvent(View itemView, int position, int type, Object extras) {
                // The handler returns whenever the login check returns true, and also for comments
                // whose avatar is empty.
                if (LoginChecker.ensureLoggedIn(getActivity())) return;
            
                if (TextUtils.isEmpty(commentAdapter.getComment(position).getAvatar())){
                    return;
                }
            
                switch (type) {
                
                    case 10://长按listView每条评论弹出操作菜单
                        // The list's parent is the anchor for the bottom popup.
                        showCommentPopup(position, (View) pullToRefreshList.getParent());
                        break;
                
                    // 触发回复（评论）
                    case 0:
                    case 1:
                        if (LoginChecker.ensureLoggedIn(getActivity())) return;
                    
                        Comment target = commentAdapter.getComment(position);
                        // 若当前点击的是同一个item，则关闭回复
                        replyTarget = (target == replyTarget) ? null : target;
                        updateCommentHint();
                        commentInput.requestFocus();
                        InputMethodManager imm = (InputMethodManager) commentInput.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(commentInput, 0);
                        break;
                }
            }
        });
    
        // Clicks while not armed are ignored, for example while the button is sliding out during a
        // drag.
        back2TopButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (backToTopArmed) {
                    runBack2TopAnimation();
                }
            }
        });
    }
    
    public void bindViews(){
        
        
        // Each of these routes to onClick below, which switches on the view id.
        findView(R.id.goBBS).setOnClickListener(this);
        findView(R.id.collection).setOnClickListener(this);
        findView(R.id.share).setOnClickListener(this);
        findView(R.id.etCommentMask).setOnClickListener(this);
        findView(R.id.titleBack).setOnClickListener(this);
    
        back2TopButton = findView(R.id.back2Top);
        back2TopAnimView = findView(R.id.back2TopAnim);
        commentMask = findView(R.id.etCommentMask);
        collectionIcon = (ImageView) findView(R.id.collection);
        commentInput = (EditText) findView(R.id.etComment);
        
        commentInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down sends the comment; returning true consumes the key.
                if (keyCode == KeyEvent.KEYCODE_ENTER &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    sendComment();
                    return true;
                }
                return false;
            }
        });
        
    }
    
    public void loadProjectInfo() {
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/item/info", getActivity());
        task.addParam("itemId", itemId);
        task.execute();
        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extras) {
                if (code != 200) {
                    return;
                }
                // The server item replaces the local project, and the title, header and collection
                // icon are refreshed. The cache entry is replaced too, so the list shows the same
                // project.
                DetailResponseMap map = JsonUtils.fromJson(result, DetailResponseMap.class);
                if (map == null) {
                    return;
                }
    
                // Later reads of the project field (collection toggle, share, delete-menu rules)
                // see this server copy.
                project = map.getItem();
    
                // 头标题更新
                ((TextView) findView(R.id.projectName)).setText(project.getName());
                // The project is cached under the id the server returned.
                ProjectCache.getInstance().put(project.getId(), project);
                projectHeaderView.setProject(project);
                collectionIcon.setImageResource(project.getIsCollection() == 1 ? R.drawable.ic_collect_s : R.drawable.ic_collect);
    
            }
        });
    }

    public void sendComment() {
        String content = commentInput.getText().toString();
        // An empty input is ignored, and so is a second send while the input is disabled by a
        // pending request.
        if (TextUtils.isEmpty(content) || !commentInput.isEnabled()) {
            return;
        }
        commentInput.setEnabled(false);
        // The keyboard is hidden only when some view has focus, since the window token comes from
        // that view.
        if (getActivity().getCurrentFocus() != null) {
            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }

        loadingDialog.show();
        HttpAsyncTask task = new HttpAsyncTask(HttpRequest.HttpMethod.POST, "/itemComment/add", getActivity());
        task.addParam("itemId", itemId);
        task.addParam("userId", LoginManager.getUid());
        task.addParam("nickname", LoginManager.getInstance().getUser().getNickname());
        task.addParam("avatar", LoginManager.getInstance().getUser().getAvatar());
        task.addParam("text", content);
        // A reply adds the target comment's id, author id, nickname, avatar and text to the same
        // request.
        if (replyTarget != null) {
            String replyAvatar = replyTarget.getAvatar();
            String replyNickName = replyTarget.getNickname();
            String replyText = replyTarget.getText();
            long replyUserId = replyTarget.getUserId();
            task.addParam("replyCommentId", replyTarget.getId());
            task.addParam("replyUserId", replyUserId);
            task.addParam("replyNickname", replyNickName);
            task.addParam("replyAvatar", replyAvatar);
            task.addParam("replyText", replyText);
        }
        task.execute();

        task.setListener(new ResultCallback() {
            @Override
            public void onResult(int code, String message, String result, Object extras) {
                // The input is re-enabled on every response, so after a failure the text is still
                // there and can be sent again.
                commentInput.setEnabled(true);
                if (loadingDialog != null & loadingDialog.isShowing())
                    loadingDialog.cancel();
                
                if (code != 200) {
                            ToastUtil.getInstance().showToast(getActivity(), message);
                    return;
                }
    
                // On success the server returns the new comment, which is added to the adapter
                // before the input is cleared.
                Comment comment = JsonUtils.fromJson(result, Comment.class);
    
                commentAdapter.addComment(comment);
                commentInput.setText("");
                replyTarget = null;
                // Clearing replyTarget first makes the hint fall back to the plain comment hint;
                // the scroll below targets position 1 because the header occupies position 0.
                updateCommentHint();
                
                // 滚动到第一条评论，距顶部150dp
                commentListView.smoothScrollToPositionFromTop(1, DensityUtils.dpToPx(150f));
            }
        });
        
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBBS:
                // 打开BBS页面
                Intent intent = new Intent(getContext(), WebBrowserActivity.class);
                Bundle bundle = new Bundle();
                // This local hides the field and reads the cache; an uncached id falls back to an
                // id-only project with no name set.
                Project project = ProjectCache.getInstance().get(itemId);
                if (project == null) {
                    project = new Project();
                    project.setId(itemId);
                }
                bundle.putString("web_url", "https://bbs.example/app_server/page/bbs/item/post/list?i_id=" + project.getId());
                bundle.putString("web_title", project.getName());
                bundle.putInt("web_bg_color", getResources().getColor(R.color.bbs_theme));
                bundle.putBoolean("web_show_divider", true);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            
            case R.id.share:
                ShareDialog shareDialog = new ShareDialog(getActivity());
                shareDialog.setOnShareListener(new ShareDialog.OnShareListener() {
                    @Override
                    public void onShare(int id) {
                        shareProject(id);
                    }
                });
                shareDialog.showDialog();
                break;
            
            case R.id.collection:
                // The collection flips only when the login check returns false.
                if (LoginChecker.ensureLoggedIn(getActivity())) return;
                toggleCollection();
                break;
            case R.id.titleBack:
                goBack();
                break;
            case R.id.etCommentMask:
                // The mask does nothing beyond the login check.
                if (LoginChecker.ensureLoggedIn(getActivity())) return;
                break;
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateLayout(inflater, container, savedInstanceState, R.layout.fragment_project_detail);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluated on every resume, so a login completed on another screen hides the mask on
        // return.
        commentMask.setVisibility(LoginManager.isLoggedIn() ? View.GONE : View.VISIBLE);
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        
        InputMethodManager imm = (InputMethodManager) getActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);
        
        // Returning false leaves the event to the list, so scrolling and item taps still work
        // after the keyboard is hidden.
        return false;
    }
}
