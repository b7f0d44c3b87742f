/*
 * Shows one feed post with its photos, likers and comment thread. It lets the signed-in user like
 * or unlike the post, comment on it, reply to a comment, delete replies on their own post, and
 * report it. onCreate binds the views, sizes the photo grid and sets the row-tap handler, then
 * initData fetches the post by the "id" extra. When that response arrives, fillContent,
 * initRecyclerView, CommentAdapter and freshView all render the shared info object. Requests that
 * change the post update info and the on-screen counters only when the result is 100. The net
 * number of comments added here goes back to the caller in the "reply" extra on leaving by the
 * back key or the back button.
 */
package com.brarovia.love99.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.Utils.ToastUtil;
import com.brarovia.love99.adapters.LikersAdater;
import com.brarovia.love99.models.CommentDetailInfo;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentDetailActivity extends Activity implements View.OnClickListener {

    @Bind(R.id.scroll_view)
    ScrollView scrollView;
    @Bind(R.id.avatar)
    SimpleDraweeView avatar;
    @Bind(R.id.name)
    TextView name;
    @Bind(R.id.message)
    TextView message;
    @Bind(R.id.name_layut)
    LinearLayout nameLayut;
    @Bind(R.id.time)
    TextView time;
    @Bind(R.id.pic_container)
    LinearLayout container;
    @Bind(R.id.distance)
    TextView distance;
    @Bind(R.id.iv_like)
    ImageView ivLike;
    @Bind(R.id.like_num)
    TextView likeNum;
    @Bind(R.id.iv_comment)
    ImageView ivComment;
    @Bind(R.id.comment_num)
    TextView commentNum;
    @Bind(R.id.dynamic_more)
    RelativeLayout dynamicMore;
    @Bind(R.id.horizontal_rl)
    RelativeLayout horizontal_rl;
    @Bind(R.id.like_bar)
    RelativeLayout likeBar;
    @Bind(R.id.recyclerView)
    RecyclerView recyclerView;
    @Bind(R.id.arrow_iv)
    ImageView arrow;
    @Bind(R.id.lv_comment)
    ListView lv_comment;
    @Bind(R.id.edit_zone)
    LinearLayout editZone;
    @Bind(R.id.edit_comment)
    EditText editText;
    @Bind(R.id.comment_send)
    TextView tvSend;

    /**
     * Side length in pixels of each square photo in the multi-photo grid. It is computed once in
     * initViews and used by fillContent.
     */
    private int size;//图片的大小
    private int margin;//间隔
    /**
     * The post id from the intent's "id" extra; it is the only parameter of the load request.
     */
    private String id;//动态的id
    private PopupWindow popupWindow;
    private TextView report;
    private TextView cancel;
    /**
     * The liker count shown in likeNum. It starts at praiseUsers.size() in freshView, and like and
     * unLike then step it by one, so the number changes without a reload.
     */
    private int currentNum;//点赞的当前人数

    private String content;//发表评论的内容
    /**
     * The liker list handed to LikersAdater. When the post has likers it is info.praiseUsers
     * itself rather than a copy.
     */
    private List<CommentDetailInfo.PraiseUsersEntity> list;
    /**
     * Width in pixels of a lone photo; its height is scaled from the photo's own proportions in
     * fillContent.
     */
    private int singleWidth;//单一图片的宽度
    private CommentAdapter adapter;
    private LikersAdater likersAdapter;
    private ProgressDialog progressDialog;
    /**
     * The loaded post, read by the render methods, the adapter, the action handlers and the report
     * popup. It is null until a load succeeds.
     */
    private CommentDetailInfo info;
    /**
     * The number shown in commentNum. It starts at the loaded list size and then follows adds,
     * replies and deletes.
     */
    private int commentCount;
    /**
     * Posts the 100 ms delayed runnables that open the edit zone and keyboard.
     */
    private Handler mHandler = new Handler();
    /**
     * Number of comments and replies added, counted on each success. It is returned to the caller
     * under "reply" when back is pressed.
     */
    private int reply_count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden, and the window resizes rather than being covered when the
        // keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(R.layout.activity_commentdetail);
        ButterKnife.bind(this);
        // Order matters: ButterKnife.bind must fill the fields before initViews uses them.
        // initViews creates the progress dialog that initData shows. id must be read from the
        // intent before initData sends it.
        initViews();
        id = getIntent().getStringExtra("id");
        initData();
        initTitleBar();
        initPopupView();
    }

    /**
     * Prepares the progress dialog and the photo sizes that fillContent needs, and sets the
     * liker-arrow and comment-row handlers.
     */
    private void initViews() {
        scrollView.smoothScrollTo(0,0);
        progressDialog=new ProgressDialog(this);
        progressDialog.setTitle(getResources().getString(R.string.loading));
        int screenWidth = ImageUtils.getScreenWidth(this);
        int marginLeft = ImageUtils.dip2px(this, 50);
        margin = ImageUtils.dip2px(this, 3);
        // Three squares share one row, with room left for four small margins and the large side
        // margins. Example: with screenWidth 1080, marginLeft 150 and margin 9, size is (1080 -
        // 300 - 36) / 3 = 248.
        size = (screenWidth - marginLeft * 2 - margin * 4) / 3;
        // With the same numbers, a lone photo gets singleWidth = (1080 - 150) / 2 = 465.
        singleWidth = (screenWidth-marginLeft) / 2;
        arrow.setOnClickListener(this);
        // Tapping a comment row turns the edit zone into a reply to that row; a signed-out user is
        // sent to login instead.
        lv_comment.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // An empty token is taken as signed out.
                if (Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
                    startActivity(new Intent(CommentDetailActivity.this, LoginActivity.class));
                } else {

                    // After 100 ms the edit zone is shown, focused and given a hint naming the
                    // author of the tapped row, and the keyboard is forced open.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            editZone.setVisibility(View.VISIBLE);
                            editText.setFocusable(true);//设置输入框可聚焦
                            editText.setFocusableInTouchMode(true);//设置触摸聚焦
                            editText.requestFocus();//请求焦点
                            editText.setHint("回复:"+info.comments.list.get(position).responser);
                            InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                        }
                    }, 100);

                    //点击发送，进行回复
                    tvSend.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            reply(position);
                        }
                    });
                    // The send button and the keyboard action both replace any handler set
                    // earlier, so the last tapped row is the one replied to. Unlike comment(),
                    // this keyboard handler replies on any editor action, not only send. comment()
                    // replaces both handlers again for a top-level comment.
                    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                        @Override
                        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                            reply(position);
                            return false;
                        }
                    });
                    // Only redraws the list; no entry has changed at this point.
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 回复他
     */
    private void reply(int position) {
        // Sends a reply to the comment at position in info.comments.list.
        // Trimmed, so text made only of spaces is rejected as empty.
        content = editText.getText().toString().trim();
        // Example: "  hi " is sent as "hi", while "   " shows the empty-content toast and sends
        // nothing.
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
        } else {
            // The input is cleared and the keyboard hidden before the request, so the typed text
            // survives only in the content field.
            editText.setText("");
            editText.setHint("");
            Helper.hideInput(getApplicationContext(), editText);

            // If the response's data.word is "1", the sensitive-word message is shown and nothing
            // is added. Otherwise a result of 100 adds the reply locally.
            FreshRequest request=new FreshRequest("square_comment_reply", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response.optJSONObject("data").optString("word").equals("1")) {
                        ToastUtil.showToast(CommentDetailActivity.this, getResources().getString(R.string.sensitive_word));
                    } else {
                        LogUtils.d("aaa","reply:"+response.toString());
                        int result=response.optInt("result");
                        if (result==100){
                            Toast.makeText(CommentDetailActivity.this.getApplicationContext(), "回复成功", Toast.LENGTH_SHORT).show();
                            Gson gson=new Gson();

                            JSONObject data=response.optJSONObject("data");
                            // Gson builds the reply from data. Its author fields are then filled
                            // from the logged-in user, and its accepter from the row being replied
                            // to.
                            CommentDetailInfo.CommentsEntity.Comments newReply = gson.fromJson(data.toString(), CommentDetailInfo.CommentsEntity.Comments.class);
                            LogUtils.d("xxxx","reply  "+data.toString());
                            newReply.responser = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                            newReply.responserId = FreshApplication.getsInstance().getId();
                            newReply.accepter=info.comments.list.get(position).responser;

                            newReply.square_id=data.optString("square_id");
                            newReply.commentContent=data.optString("comment");
                            newReply.createdate=data.optString("createdate");
                            newReply.avatar=FreshApplication.getsInstance().getLoginModel().data.user.avatar;
                            // commentContent is first set from the server's "comment" field and
                            // then overwritten with the text the user typed.
                            newReply.commentContent=content;

                            // Type "1" makes the adapter draw this entry with the reply layout.
                            newReply.commentType="1";
                            // The reply is inserted at index 0 so it shows first. Every older row
                            // moves down one position.
                            info.comments.list.add(0,newReply);
                            adapter.notifyDataSetChanged();

                            // commentCount drives the visible number, and reply_count is what goes
                            // back to the caller.
                            commentCount++;
                            reply_count++;
                            commentNum.setText(commentCount + "");
                        }
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                }
            });
            request.putParam("token",FreshApplication.getsInstance().getToken());
            // The replied-to comment's id, its author's id and its post id are all read from the
            // row at position when the request is built.
            request.putParam("reply_id",info.comments.list.get(position).id);
            request.putParam("reply_uid",info.comments.list.get(position).responserId);
            request.putParam("square_id",info.comments.list.get(position).square_id);
            request.putParam("comment",content);
            FreshApplication.getsInstance().getRequestQueue().add(request);
            // The edit zone closes as soon as the request is queued, without waiting for the
            // response.
            editZone.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the report popup once. Its report and cancel entries are routed to onClick.
     */
    private void initPopupView() {
        View popupView = View.inflate(this, R.layout.report_popup, null);
        report = (TextView) popupView.findViewById(R.id.report);
        cancel = (TextView) popupView.findViewById(R.id.cancel);
        report.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The last argument makes the popup focusable, so it takes touches and key events while it
        // is shown.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // The interceptor returns false, so touches are only logged and then handled as usual.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("popup", "onTouch : ");
                return false;
            }
        });

        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
    }

    /**
     * Loads the post through "replay_1_6" using the id; only the first object in data.list is
     * used.
     */
    private void initData() {
        progressDialog.show();
        FreshRequest request=new FreshRequest("replay_1_6", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The progress dialog is hidden on both success and error.
                progressDialog.hide();
                int result = response.optInt("result");
                if (result==100){
                    Gson gson=new Gson();
                    JSONArray array = response.optJSONObject("data").optJSONArray("list");
                    // info stays null if loading fails; the like and comment bars and the report
                    // then do nothing.
                    info = gson.fromJson(array.optJSONObject(0).toString(),CommentDetailInfo.class);
                    LogUtils.d("DETAIL",response.toString());
                    // Render order: content first, then likers, then comments. The comment adapter
                    // is created once, and later loads only notify it. commentCount is taken from
                    // the list size before freshView sets the like icon.
                    if (info!=null){
                        fillContent();
                        initRecyclerView();
                        if (adapter==null){
                            adapter=new CommentAdapter();
                            lv_comment.setAdapter(adapter);
                        }else{
                            adapter.notifyDataSetChanged();
                        }
                        commentCount=info.comments.list.size();
                        freshView();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressDialog.hide();
            }
        });
        request.putParam("id",id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * 更新视图
     */
    private void freshView() {
        //判断当前用户是否已经点赞了，显示不同的图片
        currentNum = info.praiseUsers.size();
        // Scans the likers for the current user's id. Example: with likers [a, me], the first pass
        // sets like_white for a, the second sets like for me and stops. With no likers the icon is
        // like_white.
        if (info.praiseUsers.size() != 0) {
            for (CommentDetailInfo.PraiseUsersEntity praiser : info.praiseUsers) {
                if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                    ivLike.setImageResource(R.drawable.like);
                    break;
                } else {
                    ivLike.setImageResource(R.drawable.like_white);
                }
            }
        } else {
            ivLike.setImageResource(R.drawable.like_white);
        }
        // The liker strip is shown only when there is at least one liker.
        horizontal_rl.setVisibility(info.praiseUsers.size()>0?View.VISIBLE:View.GONE);
    }

    /**
     * 将内容填充
     */
    private void fillContent() {
        //头像
        Uri uri = Uri.parse("http://img.datingapp.example" + info.avatar);
        // The avatar path from the post is appended to a fixed image host prefix.
        avatar.setImageURI(uri);

        //动态文本信息
        message.setText(info.content);

        //时间
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // createDate is parsed as "yyyy-MM-dd HH:mm:ss". If parsing fails, the time view keeps its
        // previous text and the stack trace is printed.
        try {
            Date d = sdf.parse(info.createDate);
            time.setText(ImageUtils.millisToTime(d.getTime()));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //名字
        name.setText(info.nickname);

        //评论
        commentNum.setText(info.comments.list.size() + "");
        //点赞
        likeNum.setText(info.praiseUsers.size() + "");

        //图片内容
        distance.setVisibility(View.GONE);
        // The container is cleared so that a second fill does not stack new rows under the old
        // ones.
        container.removeAllViews();
        // Rounds up to whole rows of three: 1 photo gives 1 row, 3 give 1, 4 give 2, 7 give 3, and
        // 0 photos give no rows.
        int rows = (info.photos.size() + 2) / 3;
        for (int i = 1; i <= rows; i++) {
            LinearLayout layout = new LinearLayout(this);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(lp);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            // A single photo keeps its own proportions. Example: for a 800 x 600 photo and
            // singleWidth 465, h = 465 * 600 / 800 = 348 with integer division.
            if (info.photos.size() == 1) {
                //只有一张照片
                SimpleDraweeView simpleDraweeView = new SimpleDraweeView(this);
                int h = singleWidth * Integer.valueOf(info.photos.get(0).height) / Integer.valueOf(info.photos.get(0).width);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, h);
                params.setMargins(margin, 0, 0, margin);
                simpleDraweeView.setLayoutParams(params);
                layout.addView(simpleDraweeView);

                // The grid loads the photo path with "_xr.jpg" appended, while the photo browser
                // is given the bare path.
                String photoUrl = "http://img.datingapp.example" + info.photos.get(0).picurl +"_xr.jpg";
                final Uri photoUri = Uri.parse(photoUrl);
                simpleDraweeView.setImageURI(photoUri);
                simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(CommentDetailActivity.this, PhotoBrowseActivity.class);
                        intent.putExtra("urls", new String[]{"http://img.datingapp.example" + info.photos.get(0).picurl});
                        // The "self" extra tells the browser whether the current user owns the
                        // post.
                        if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                            intent.putExtra("self", true);
                        } else {
                            intent.putExtra("self", false);
                        }
                        startActivity(intent);
                    }
                });
            } else {
                //有多张照片
                for (int j = (i - 1) * 3; j < Math.min((i - 1) * 3 + 3, info.photos.size()); j++) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                    params.setMargins(margin, 0, 0, margin);
                    simpleDraweeView.setLayoutParams(params);
                    layout.addView(simpleDraweeView);
                    if (j < info.photos.size()) {
                        String photoUrl = "http://img.datingapp.example" + info.photos.get(j).picurl +"_xr.jpg";
                        Uri photoUri = Uri.parse(photoUrl);
                        simpleDraweeView.setImageURI(photoUri);

                    }

                    // Copied into a final local so that each photo's click opens the browser at
                    // its own index.
                    final int pos = j;
                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(CommentDetailActivity.this, PhotoBrowseActivity.class);
                            int index = 0;
                            // The full list of bare URLs is built at click time, so the browser
                            // can page through every photo starting from pos.
                            String[] strings = new String[info.photos.size()];
                            for (CommentDetailInfo.PhotosEntity photo : info.photos) {
                                strings[index++] = "http://img.datingapp.example" + photo.picurl;
                            }
                            intent.putExtra("urls", strings);
                            intent.putExtra("position", pos);
                            if (info.user_id.equals(FreshApplication.getsInstance().getId())) {
                                intent.putExtra("self", true);
                            } else {
                                intent.putExtra("self", false);
                            }

                            startActivity(intent);
                        }
                    });
                }
            }
            container.addView(layout);
        }

        // The "more" button drops the report popup down beneath itself.
        dynamicMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.showAsDropDown(dynamicMore);
            }
        });
    }

    /**
     * Sets a horizontal layout on the liker strip. When the post has likers, it hands
     * info.praiseUsers to a LikersAdater created on first use. With no likers, no adapter is set
     * here.
     */
    private void initRecyclerView() {
        if (list==null){
            list=new ArrayList<>();
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        //只有点赞的人大于0的时候，才显示
        if (info.praiseUsers.size()>0){
            list=info.praiseUsers;
            if (likersAdapter==null){
                likersAdapter=new LikersAdater(list);
                recyclerView.setAdapter(likersAdapter);
            }else{
                likersAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Shows and wires the back text and the title in the shared title bar.
     */
    private void initTitleBar() {
        TextView backTextView = (TextView) findViewById(R.id.tv_left);
        backTextView.setText(R.string.back);
        backTextView.setVisibility(View.VISIBLE);
        backTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // As the back key does, the count of comments added here goes back to the feed.
                setReplyResult();
                finish();
            }
        });
        TextView titleView = (TextView) findViewById(R.id.tv_title);
        titleView.setText(R.string.detail);
        titleView.setVisibility(View.VISIBLE);
    }

    /**
     * Handles the liker arrow, avatar, report and cancel views that were given this activity as
     * their listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.arrow_iv:
                //跳转到点赞的界面
                Intent intent=new Intent(this,PraiseActivity.class);
                // The whole liker list travels to PraiseActivity as one Serializable extra.
                intent.putExtra("likers", (Serializable)info.praiseUsers);
                startActivity(intent);
                break;
            case R.id.avatar:
                Intent intent2=new Intent(this,UserPageActivity.class);
                intent2.putExtra("id",info.id);
                intent2.putExtra("nickname",info.nickname);
                 intent2.putExtra("url",info.avatar);
                startActivity(intent2);
                break;
            case R.id.report:
                this.report();
                break;
            case R.id.cancel:
                this.popupWindow.dismiss();
                break;
        }
    }

    @OnClick(R.id.comment_bar)
    public void comment() {
        if (info == null) {
            return; // the post has not loaded (or failed to)
        }
        // Signed-out users are sent to login. Otherwise both the send button and the keyboard
        // action are set to post a top-level comment, replacing any reply handlers set by tapping
        // a row.
        if (Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
            startActivity(new Intent(this, LoginActivity.class));
        } else {
            editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Only the keyboard's send action posts here. The text is checked without
                    // trimming, so only a completely empty field shows the toast.
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        if (!TextUtils.isEmpty(editText.getText().toString())) {
                            addComment(editText.getText().toString());
                            editZone.setVisibility(View.GONE);
                            Helper.hideInput(getApplicationContext(), editText);
                        } else {
                            Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                        }
                    }
                    return false;
                }
            });
            tvSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(editText.getText().toString())) {
                        addComment(editText.getText().toString());
                        editZone.setVisibility(View.GONE);
                        Helper.hideInput(getApplicationContext(), editText);
                    } else {
                        Toast.makeText(getApplicationContext(), "请输入评论内容", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            // Opens the edit zone with the same 100 ms delay used for replies, but sets no hint.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    editZone.setVisibility(View.VISIBLE);
                    editText.setFocusable(true);//设置输入框可聚焦
                    editText.setFocusableInTouchMode(true);//设置触摸聚焦
                    editText.requestFocus();//请求焦点
                    InputMethodManager inputManager = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                }
            }, 100);
        }
    }

    @OnClick(R.id.like_bar)
    public void praise() {
        if (info == null) {
            return; // the post has not loaded (or failed to)
        }
        // The toggle decision uses the local liker list, which like and unLike keep in step with
        // the server on success. If the current user's id is found, the like is removed; otherwise
        // one is added.
        if (!Helper.isEmpty(FreshApplication.getsInstance().getToken())) {
            //先判断当前用户是否已经点过赞了
            //点过赞了则取消点赞
            //没有点过赞则点赞
            for (CommentDetailInfo.PraiseUsersEntity praiser : info.praiseUsers) {
                if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                    unLike();
                    return;
                }
            }
            like();
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    private void unLike() {
        // Sends the token and the post id as "id"; only a result of 100 changes anything locally.
        FreshRequest request=new FreshRequest("square_praise_delete",new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result = response.optInt("result");
                LogUtils.d("sina","unlike:"+response.toString());
                if (result ==100){
                    //遍历集合，删除当前用户点赞
                    for (CommentDetailInfo.PraiseUsersEntity praiser : info.praiseUsers) {
                        if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                            // The loop breaks right after the remove, which keeps the for-each
                            // from continuing over a list it has just changed.
                            info.praiseUsers.remove(praiser);
                            break;
                        }
                    }
                    Toast.makeText(getApplicationContext(),"操作成功",Toast.LENGTH_SHORT).show();

                    ivLike.setImageResource(R.drawable.like_white);
                    // The count is decremented rather than recounted. Example: 5 likers shows 4
                    // after a successful unlike.
                    currentNum--;
                    likeNum.setText(currentNum + "");
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.putParam("token",FreshApplication.getsInstance().getToken());
        request.putParam("id",info.id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void like() {
        FreshRequest request= new FreshRequest("square_praise_add", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // As with unLike, only result 100 changes the local list and count.
                if (response.optInt("result") == 100) {
                    // The new liker entry is built from the logged-in user, with user_type turned
                    // into a string by concatenation.
                    CommentDetailInfo.PraiseUsersEntity likeUser = new CommentDetailInfo.PraiseUsersEntity();
                    likeUser.user_id = FreshApplication.getsInstance().getId();
                    likeUser.nickname = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                    likeUser.avatar = FreshApplication.getsInstance().getLoginModel().data.user.avatar;
                    likeUser.user_type = FreshApplication.getsInstance().getLoginModel().data.user.user_type + "";

                    info.praiseUsers.add(likeUser);
                    Toast.makeText(getApplicationContext(), "点赞成功", Toast.LENGTH_SHORT).show();

                    ivLike.setImageResource(R.drawable.like);
                    currentNum++;
                    likeNum.setText(currentNum + "");
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.putParam("token",FreshApplication.getsInstance().getToken());
        // This request names the post as "square_id", while unLike sends the same value as "id".
        request.putParam("square_id",info.id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void addComment(String comment) {
        // The hint and text are cleared before sending, so a hint left over from a reply does not
        // linger.
        editText.setHint("");
        editText.setText("");
        FreshRequest request=new FreshRequest("square_comment_add", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result = response.optInt("result");
                LogUtils.d("COMMENT",response.toString());
                // When data.word is "1", the sensitive-word message is shown and nothing is added,
                // even if the result is 100.
                if (response.optJSONObject("data").optString("word").equals("1")){
                    ToastUtil.showToast(CommentDetailActivity.this, getResources().getString(R.string.sensitive_word));
                }else if (result==100){
                    CommentDetailInfo.CommentsEntity.Comments newComment=new CommentDetailInfo.CommentsEntity.Comments();
                    JSONObject data=response.optJSONObject("data");
                    LogUtils.d("xxxx","addComment"+data.toString());
                    newComment.id=data.optString("id");
                    newComment.square_id=data.optString("square_id");
                    newComment.commentContent=data.optString("comment");
                    newComment.createdate=data.optString("createdate");
                    newComment.responser=FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                    newComment.responserId=FreshApplication.getsInstance().getId();
                    // Type "0" makes the adapter draw this entry with the top-level comment
                    // layout.
                    newComment.commentType="0";
                    newComment.avatar= FreshApplication.getsInstance().getLoginModel().data.user.avatar;

                    // Placed at index 0 so the new comment shows first.
                    info.comments.list.add(0, newComment);
                    adapter.notifyDataSetChanged();
                    commentCount++;
                    reply_count++;
                    commentNum.setText(commentCount + "");
                    Toast.makeText(getApplicationContext(), "评论成功", Toast.LENGTH_SHORT).show();
                }
            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.putParam("square_id",info.id);
        request.putParam("token",FreshApplication.getsInstance().getToken());
        request.putParam("comment",comment);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    private void report() {
        if (info == null) {
            return; // the post has not loaded (or failed to)
        }
        FreshRequest request= new FreshRequest("square_report", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int result = response.optInt("result");
                // The popup is dismissed only on success; after a failure it stays open.
                if (result ==100){
                    Toast.makeText(CommentDetailActivity.this,"举报成功",Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }

            }
        },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
        request.putParam("token",FreshApplication.getsInstance().getToken());
        request.putParam("square_id",info.id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Renders info.comments.list directly, with no copy. Each row uses one of two layouts chosen
     * by commentType.
     */
    class CommentAdapter extends BaseAdapter {
        @Override
        public int getViewTypeCount() {
            // BaseAdapter reports one type by default, so this returns 2, covering ITEM_COMMENT
            // (0) and ITEM_RESPONSE (1). The list then hands back only convert views of the
            // matching type, which keeps the tag casts in getView consistent.
            return super.getViewTypeCount()+1;
        }

        private static final int ITEM_COMMENT=0;
        private static final int ITEM_RESPONSE=1;
        /**
         * Holds the row being drawn. It is overwritten on each getView call, so the click handlers
         * re-read the entry by position instead of trusting it.
         */
        private CommentDetailInfo.CommentsEntity.Comments comment;

        @Override
        public int getItemViewType(int position) {
            // "0" is a top-level comment; any other value is drawn as a reply.
            return info.comments.list.get(position).commentType.equals("0")?ITEM_COMMENT:ITEM_RESPONSE;
        }

        @Override
        public int getCount() {
            return info.comments.list.size();
        }

        @Override
        public Object getItem(int position) {
            return info.comments.list.get(position);
        }

        @Override
        public long getItemId(final int position) {
            // The position doubles as the id, so ids shift whenever an entry is inserted at index
            // 0.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            CommentViewHolder commentViewHolder = null;
            ResponseViewHolder responseViewHolder = null;
            comment = info.comments.list.get(position);
            // A new row inflates the layout for its type and stores its holder as the tag; a
            // recycled row takes its holder back from the tag.
            if (convertView==null){
                switch (type){
                    case ITEM_COMMENT:
                        convertView=View.inflate(getApplicationContext(), R.layout.item_commentdetail_comment,null);
                        commentViewHolder = new CommentViewHolder(convertView);
                        convertView.setTag(commentViewHolder);
                        break;
                    case ITEM_RESPONSE:
                        convertView=View.inflate(getApplicationContext(),R.layout.item_commentdetail_response,null);
                        responseViewHolder = new ResponseViewHolder(convertView);
                        convertView.setTag(responseViewHolder);
                        break;
                }
            }else{
                switch (type){
                    case ITEM_COMMENT:
                        commentViewHolder= (CommentViewHolder)convertView.getTag();
                        break;
                    case ITEM_RESPONSE:
                        responseViewHolder= (ResponseViewHolder)convertView.getTag();
                        break;
                }
            }

            // If createdate fails to parse, the time view keeps whatever text the recycled row
            // had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            switch (type){
                case ITEM_COMMENT:
                    commentViewHolder.comment.setText(comment.commentContent);
                    try {
                        Date d = sdf.parse(comment.createdate);
                        commentViewHolder.time.setText(ImageUtils.millisToCurrentTime(d.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                    commentViewHolder.name.setText(comment.responser);
                    String url="http://img.datingapp.example"+comment.avatar;
                    Uri uri=Uri.parse(url);
                    commentViewHolder.avatar.setImageURI(uri);
                    commentViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Re-reads the entry at position when tapped, so the page opened
                            // matches the list at that moment.
                            comment=info.comments.list.get(position);
                            Intent intent=new Intent(CommentDetailActivity.this,UserPageActivity.class);
                            intent.putExtra("id",comment.responserId);
                            intent.putExtra("nickname",comment.responser);
                            intent.putExtra("url",comment.avatar);
                            startActivity(intent);
                        }
                    });
                    break;
                case  ITEM_RESPONSE:
                    // Only the post's owner gets the delete button on reply rows.
                    if (info.user_id.equals(FreshApplication.getsInstance().getId())){
                        //待删除的那条回复
                        final CommentDetailInfo.CommentsEntity.Comments deleted = comment;
                        responseViewHolder.delete.setVisibility(View.VISIBLE);
                        responseViewHolder.delete.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                AlertDialog dialog = new AlertDialog.Builder(CommentDetailActivity.this)
                                        .setMessage("是否删除该条评论?")
                                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                FreshRequest request=new FreshRequest("square_comment_deletes", new Response.Listener<JSONObject>() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        int result = response.optInt("result");
                                                        if (result ==100){
                                                            // Both counters drop, so the "reply" value returned
                                                            // is adds minus deletes and can be negative.
                                                            info.comments.list.remove(deleted);
                                                            commentCount--;
                                                            reply_count--;
                                                            commentNum.setText(commentCount + "");
                                                            notifyDataSetChanged();
                                                            Toast.makeText(CommentDetailActivity.this,"删除成功",Toast.LENGTH_SHORT).show();
                                                        }

                                                    }
                                                }, new Response.ErrorListener() {
                                                    @Override
                                                    public void onErrorResponse(VolleyError volleyError) {
                                                    }
                                                });
                                                request.putParam("token",FreshApplication.getsInstance().getToken());
                                                request.putParam("id",deleted.id);
                                                FreshApplication.getsInstance().getRequestQueue().add(request);
                                            }
                                        }).setNegativeButton("取消",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int whichButton) {
                                                        dialog.dismiss();
                                                    }
                                                }).setTitle("提醒").create();
                                dialog.show();
                            }
                        });
                    }
                    responseViewHolder.name.setText(comment.responser);
                    // The replied-to name is shown followed by a colon, for example "Bob:".
                    responseViewHolder.nameResponsed.setText(comment.accepter +":");

                    String url1="http://img.datingapp.example"+comment.avatar;
                    Uri uri1=Uri.parse(url1);
                    responseViewHolder.avatar.setImageURI(uri1);
                    try {
                        Date d = sdf.parse(comment.createdate);
                        responseViewHolder.time.setText(ImageUtils.millisToCurrentTime(d.getTime()));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    responseViewHolder.comment.setText(comment.commentContent);

                    responseViewHolder.avatar.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            comment=info.comments.list.get(position);
                            Intent intent=new Intent(CommentDetailActivity.this,UserPageActivity.class);
                            intent.putExtra("id",comment.responserId);
                            intent.putExtra("nickname",comment.responser);
                            intent.putExtra("url",comment.avatar);
                            startActivity(intent);
                        }
                    });
                    break;
            }
            return convertView;
        }
    }
    /**
     * Holds the four views of a top-level comment row, filled by ButterKnife.bind in the
     * constructor.
     */
    static class CommentViewHolder {

        @Bind(R.id.avatar)
        SimpleDraweeView avatar;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.comment)
        TextView comment;
        @Bind(R.id.time)
        TextView time;

        CommentViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }
    /**
     * Holds the six views of a reply row, including the name replied to and the delete button,
     * filled by ButterKnife.bind in the constructor.
     */
    static class ResponseViewHolder {

        @Bind(R.id.avatar)
        SimpleDraweeView avatar;
        @Bind(R.id.name)
        TextView name;
        @Bind(R.id.comment)
        TextView comment;
        @Bind(R.id.name_responsed)
        TextView nameResponsed;
        @Bind(R.id.time)
        TextView time;
        @Bind(R.id.delete_comment)
        TextView delete;


        ResponseViewHolder(View view) {
            ButterKnife.bind(this, view);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The result is set on every back press. While the edit zone is open, back only closes it
        // and the screen stays; the next back leaves with the result set again.
        if (keyCode==KeyEvent.KEYCODE_BACK){
            setReplyResult();
            if (editZone.getVisibility()==View.VISIBLE){
                editZone.setVisibility(View.GONE);
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Puts reply_count under "reply" with result code 10086. Because it runs on every exit path,
     * the last value set is the one the caller receives.
     */
    private void setReplyResult() {
        Intent intent=new Intent();
        intent.putExtra("reply",reply_count);
        setResult(10086,intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the analytics session for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
