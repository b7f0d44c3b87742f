/*
 * Shows a paged, pull-to-refresh list of square posts fetched with Volley requests. Each row shows
 * an avatar, text, relative time, like and comment counts and a photo grid. getData runs when the
 * fragment becomes visible and on either pull gesture, and its reply clears or extends the shared
 * dynamics list, which the inner adapter reads on every getView. Row taps open the photo browser,
 * user page or comments, while the like bar toggles praise through like/unLike, which edit the
 * post's praiseUsers in place and redraw. The row's more button stores mPosition and shows a popup
 * whose report button sends that post's id, so a row must set mPosition before report() can run.
 */
package com.brarovia.love99.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.brarovia.love99.FreshApplication;
import com.brarovia.love99.R;
import com.brarovia.love99.Utils.FreshRequest;
import com.brarovia.love99.Utils.Helper;
import com.brarovia.love99.Utils.ImageUtils;
import com.brarovia.love99.Utils.LogUtils;
import com.brarovia.love99.activities.CommentDetailActivity;
import com.brarovia.love99.activities.LoginActivity;
import com.brarovia.love99.activities.PhotoBrowseActivity;
import com.brarovia.love99.activities.UserPageActivity;
import com.brarovia.love99.models.SquareDynamic;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DynamicFragment extends BaseFragment implements View.OnClickListener {
    private PullToRefreshListView listView;
    private DynamicAdapter adapter;
    private List<SquareDynamic> dynamics;
    /**
     * Side length of each square cell in a multi-photo grid, computed once in onCreateView.
     */
    private int size;
    /**
     * Width of the lone image when a post has exactly one photo; its height follows the photo's
     * aspect ratio.
     */
    private int singleWidth;
    private int margin;
    /**
     * Index into dynamics of the row whose more button opened the popup; report() reads it later.
     */
    private int mPosition;
    private TextView report;
    private TextView cancel;
    private PopupWindow popupWindow;
    private boolean isLike;
    private ProgressDialog progressDialog;
    /**
     * Page index: 0 after a refresh, raised by each load-more and lowered again when that
     * load-more fails.
     */
    private int page = 0;
    /**
     * Size of the list returned by the last refresh; it multiplies page into the offset sent, and
     * stays 0 until a refresh succeeds.
     */
    private int pageNum;

    /**
     * isVisible() is true only once the fragment is added and its view is shown, so getData cannot
     * run before onCreateView has created listView and progressDialog. Each time the fragment
     * becomes visible it reloads the first page.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        if (isVisibleToUser && isVisible()) {
            getData(false);
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dynamic, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.dynamic_list_view);
        // BOTH enables pull-down and pull-up, which reach the two callbacks registered below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getResources().getString(R.string.loading));

        initPopupView();
        // Grid geometry example: if the screen is 1080 px wide, 50 dp gives 150 px and 3 dp gives
        // 9 px, then size = (1080 - 300 - 36) / 3 = 248 and singleWidth = (1080 - 150) / 2 = 465.
        int screenWidth = ImageUtils.getScreenWidth(getActivity());
        int marginLeft = ImageUtils.dip2px(getActivity(), 50);
        margin = ImageUtils.dip2px(getActivity(), 3); //图片之间的间隔
        //单张图片的宽度
        size = (screenWidth - marginLeft * 2 - margin * 4) / 3;
        singleWidth = (screenWidth - marginLeft) / 2;
        dynamics = new ArrayList<>();
        // Pull-down reloads from the first page and replaces the list; pull-up appends the next
        // page.
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(false);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getData(true);
            }
        });

        return view;
    }

    /**
     * Builds the report popup once per view creation; its two buttons route to this fragment's
     * onClick.
     */
    private void initPopupView() {
        View popupView = View.inflate(getActivity(), R.layout.report_popup, null);
        report = (TextView) popupView.findViewById(R.id.report);
        cancel = (TextView) popupView.findViewById(R.id.cancel);
        report.setOnClickListener(this);
        cancel.setOnClickListener(this);
        // The last argument makes the popup focusable, so it takes key input such as back while
        // shown.
        popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        // Returning false lets every touch reach the popup's own views; the interceptor only logs.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("PopupTouch", "onTouch : ");
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.border_white));
    }

    /**
     * A refresh resets to the first page and a load-more moves one page forward. The offset is
     * sent before the reply arrives; a load-more that fails moves back again.
     */
    private void getData(final boolean isLoadMore) {
        // Both listeners hide the dialog and end the pull animation, so the dialog never stays up
        // after a reply or error.
        progressDialog.show();
        if (!isLoadMore) {
            page = 0;
        } else {
            page++;
        }
        FreshRequest request = new FreshRequest("dynamic_news", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                LogUtils.d("DynamicFragment", response.toString());
                progressDialog.hide();
                listView.onRefreshComplete();
                // Only result 100 counts as success; any other value leaves the list as it was.
                int result = response.optInt("result");
                if (result == 100) {
                    Gson gson = new Gson();
                    JSONArray array = response.optJSONObject("data").optJSONArray("list");
                    // A refresh drops the old rows and records the new page size; an empty
                    // load-more only shows a toast.
                    if (!isLoadMore) {
                        dynamics.clear();
                        pageNum = array.length();
                    } else if (array.length() == 0) {
                        Toast.makeText(getContext(), "没有更多了", Toast.LENGTH_SHORT).show();
                    }
                    // Each element is re-serialized and parsed by Gson into a SquareDynamic, then
                    // appended in server order.
                    for (int i = 0; i < array.length(); i++) {
                        SquareDynamic squareDynamic = gson.fromJson(array.optJSONObject(i).toString(), SquareDynamic.class); //转换
                        dynamics.add(squareDynamic);
                    }
                    // The adapter is created on the first successful reply, so the list has no
                    // adapter before then.
                    if (adapter == null) {
                        adapter = new DynamicAdapter();
                        listView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else if (isLoadMore) {
                    page--;
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        progressDialog.hide();
                        listView.onRefreshComplete();
                        if (isLoadMore) {
                            page--;
                        }
                    }
                });
        // Offset example: a refresh returning 10 posts sets pageNum to 10, so the first load-more
        // sends "10" and the second "20".
        request.putParam("page", "" + page * pageNum);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    @Override
    public void onClick(View v) {

        // Only the popup's report and cancel buttons are registered with this listener.
        switch (v.getId()) {
            case R.id.report:
                report();
                break;
            case R.id.cancel:
                popupWindow.dismiss();
                break;
        }
    }

    /**
     * 举报
     */
    private void report() {
        // Sends the token and the id of the post at mPosition. The popup closes only on result
        // 100; on an error nothing happens and it stays open.
        FreshRequest request = new FreshRequest("square_report", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (response.optInt("result") == 100) {
                    Toast.makeText(getActivity(), "举报成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        request.putParam("token", FreshApplication.getsInstance().getToken());
        request.putParam("square_id", dynamics.get(mPosition).id);
        FreshApplication.getsInstance().getRequestQueue().add(request);
    }

    /**
     * Reads the fragment's dynamics list directly, so every change to that list is followed by
     * notifyDataSetChanged in getData, like or unLike.
     */
    class DynamicAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return dynamics.size();
        }

        @Override
        public Object getItem(int position) {
            return dynamics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are just positions, so they change when the list is refreshed.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SquareDynamic squareDynamic = dynamics.get(position);
            ViewHolder holder;
            // Rows are recycled, so every view in the holder is set again below, including the
            // like icon on each branch and the photo container being emptied.
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.item_dynamic, null);
                holder = new ViewHolder();
                holder.setViews(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // avatar is a path appended to a fixed media host.
            Uri uri = Uri.parse("http://media.example" + squareDynamic.avatar);
            holder.avatar.setImageURI(uri);
            // createDate must match this pattern; if parsing fails the stack trace is printed and
            // the time view is not updated.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date d = sdf.parse(squareDynamic.createDate);
                holder.time.setText(ImageUtils.millisToCurrentTime(d.getTime()));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.msg.setText(squareDynamic.content);
            holder.name.setText(squareDynamic.nickname);
            holder.comment_num.setText(squareDynamic.comments.list.size() + "");
            holder.like_num.setText(squareDynamic.praiseUsers.size() + "");
            // The icon is filled when the current user's id appears among the praisers; the loop
            // stops at the first match, and a post with no praisers gets the white icon.
            if (squareDynamic.praiseUsers.size() != 0) {
                for (SquareDynamic.PraiseUsersEntity entity : squareDynamic.praiseUsers) {
                    if (entity.user_id.equals(FreshApplication.getsInstance().getId())) {
                        holder.iv_like.setImageResource(R.drawable.like);
                        isLike = true;
                        break;
                    } else {
                        holder.iv_like.setImageResource(R.drawable.like_white);
                        isLike = false;
                    }
                }
            } else {
                holder.iv_like.setImageResource(R.drawable.like_white);
                isLike = false;
            }
            // Distance is hidden for every row in this list.
            holder.distance.setVisibility(View.GONE);

            //图片展示
            holder.container.removeAllViews();
            // Rows of three, rounded up: 1 photo gives 1 row, 4 give 2, 7 give 3, and 0 photos add
            // nothing.
            int rows = (squareDynamic.photos.size() + 2) / 3;
            for (int i = 1; i <= rows; i++) {
                LinearLayout layout = new LinearLayout(getActivity());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(lp);
                layout.setOrientation(LinearLayout.HORIZONTAL);

                // A single photo gets one larger view. Example: singleWidth 465 and a photo 800
                // wide by 600 high gives h = 465 * 600 / 800 = 348.
                if (squareDynamic.photos.size() == 1) {
                    SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());
                    int h = singleWidth * Integer.valueOf(squareDynamic.photos.get(0).height) / Integer.valueOf(squareDynamic.photos.get(0).width);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(singleWidth, h);
                    params.setMargins(margin, 0, 0, margin);
                    simpleDraweeView.setLayoutParams(params);
                    layout.addView(simpleDraweeView);
                    // The grid loads the "_xr.jpg" variant, while the browser is handed the plain
                    // path.
                    Uri uri1 = Uri.parse("http://media.example" + squareDynamic.photos.get(0).picurl + "_xr.jpg");
                    simpleDraweeView.setImageURI(uri1);
                    simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                            intent.putExtra("urls", new String[]{"http://media.example" + squareDynamic.photos.get(0).picurl});
                            // "self" tells the browser whether the post belongs to the logged-in
                            // user, comparing user ids.
                            if (squareDynamic.user_id.equals(FreshApplication.getsInstance().getId())) {
                                intent.putExtra("self", true);
                            } else {
                                intent.putExtra("self", false);
                            }
                            getActivity().startActivity(intent);
                        }
                    });
                } else {
                    // Each row takes the next three indexes, capped at the photo count; with 5
                    // photos row 1 covers 0..2 and row 2 covers 3..4.
                    for (int j = (i - 1) * 3; j < Math.min((i - 1) * 3 + 3, squareDynamic.photos.size()); j++) {
                        SimpleDraweeView simpleDraweeView = new SimpleDraweeView(getActivity());

                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
                        params.setMargins(margin, 0, 0, margin);
                        simpleDraweeView.setLayoutParams(params);
                        layout.addView(simpleDraweeView);
                        if (j < squareDynamic.photos.size()) {
                            Uri uri1 = Uri.parse("http://media.example" + squareDynamic.photos.get(j).picurl + "_xr.jpg");
                            simpleDraweeView.setImageURI(uri1);
                        }
                        // The tapped index is copied into a final local for the listener; the
                        // browser gets every photo URL in order plus that index.
                        final int pos = j;
                        simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(getActivity(), PhotoBrowseActivity.class);
                                String[] strings = new String[squareDynamic.photos.size()];
                                int i = 0;
                                for (SquareDynamic.PhotosEntity pi : squareDynamic.photos) {
                                    strings[i++] = "http://media.example" + pi.picurl;
                                }
                                intent.putExtra("urls", strings);
                                intent.putExtra("position", pos);
                                if (squareDynamic.user_id.equals(FreshApplication.getsInstance().getId())) {
                                    intent.putExtra("self", true);
                                } else {
                                    intent.putExtra("self", false);
                                }
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
                holder.container.addView(layout);
            }


            // A final copy of the holder lets the listener anchor the popup under this row's more
            // button; mPosition records the row so report() acts on the right post.
            final ViewHolder finalHolder = holder;
            holder.dynamic_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPosition = position;
                    popupWindow.showAsDropDown(finalHolder.dynamic_more);
                }
            });


            holder.avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), UserPageActivity.class);
                    intent.putExtra("id", squareDynamic.user_id);
                    intent.putExtra("nickname", squareDynamic.nickname);
                    intent.putExtra("url", squareDynamic.avatar);
                    startActivity(intent);
                }
            });

            // Opens the comment page for this post by its id.
            holder.comment_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), CommentDetailActivity.class);
                    intent.putExtra("id", squareDynamic.id);
                    startActivity(intent);
                }
            });

            // A non-empty token counts as logged in. If the current user is already a praiser the
            // tap calls unLike, otherwise like; without a token it opens the login screen.
            holder.like_bar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!Helper.isEmpty(FreshApplication.getsInstance().getToken())) {

                        for (SquareDynamic.PraiseUsersEntity praiser : squareDynamic.praiseUsers) {
                            if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                                unLike(squareDynamic);
                                return;
                            }
                        }

                        like(squareDynamic);
                    } else {
                        startActivity(new Intent(getActivity(), LoginActivity.class));
                    }

                }
            });

            return convertView;
        }

        /**
         * 取消赞
         */
        private void unLike(final SquareDynamic squareDynamic) {
            FreshRequest request = new FreshRequest("square_praise_delete",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int result = response.optInt("result");
                            LogUtils.d("sina", "unlike:" + response.toString());
                            if (result == 100) {
                                for (SquareDynamic.PraiseUsersEntity praiser : squareDynamic.praiseUsers) {
                                    if (praiser.user_id.equals(FreshApplication.getsInstance().getId())) {
                                        squareDynamic.praiseUsers.remove(praiser);
                                        break;
                                    }
                                }

                                Toast.makeText(getActivity(), "操作成功", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("id", squareDynamic.id);

            FreshApplication.getsInstance().getRequestQueue().add(request);
        }

        /**
         * 点赞
         */
        private void like(final SquareDynamic squareDynamic) {
            FreshRequest request = new FreshRequest("square_praise_add",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            int result = response.optInt("result");
                            if (result == 100) {
                                SquareDynamic.PraiseUsersEntity likeUser = new SquareDynamic.PraiseUsersEntity();
                                likeUser.user_id = FreshApplication.getsInstance().getId();
                                likeUser.nickname = FreshApplication.getsInstance().getLoginModel().data.user.nickname;
                                squareDynamic.praiseUsers.add(likeUser);
                                Toast.makeText(getActivity(), "点赞成功", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {

                        }
                    }
            );
            request.putParam("token", FreshApplication.getsInstance().getToken());
            request.putParam("square_id", squareDynamic.id);

            FreshApplication.getsInstance().getRequestQueue().add(request);

        }
    }

    /**
     * Caches the row's child views so recycled rows skip repeated lookups.
     */
    static class ViewHolder {
        SimpleDraweeView avatar;
        TextView name;
        TextView msg;
        TextView time;
        LinearLayout container;
        TextView distance;
        TextView like_num;
        ImageView iv_like;
        ImageView iv_comment;
        RelativeLayout dynamic_more;
        TextView comment_num;
        RelativeLayout comment_bar;
        RelativeLayout like_bar;

        public void setViews(View convertView) {
            avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
            name = (TextView) convertView.findViewById(R.id.name);
            msg = (TextView) convertView.findViewById(R.id.message);
            time = (TextView) convertView.findViewById(R.id.time);
            container = (LinearLayout) convertView.findViewById(R.id.pic_container);
            distance = (TextView) convertView.findViewById(R.id.distance);
            like_num = (TextView) convertView.findViewById(R.id.like_num);
            iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            dynamic_more = (RelativeLayout) convertView.findViewById(R.id.dynamic_more);
            comment_num = (TextView) convertView.findViewById(R.id.comment_num);
            comment_bar = (RelativeLayout) convertView.findViewById(R.id.comment_bar);
            like_bar = (RelativeLayout) convertView.findViewById(R.id.like_bar);
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports resume and pause to the analytics SDK in pairs, tied to this fragment's
        // lifecycle.
        MobclickAgent.onResume(getActivity());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(getActivity());
    }
}
