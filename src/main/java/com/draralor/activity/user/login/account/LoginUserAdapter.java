/*
 * Lists saved login accounts, each row with a circular avatar, a display name, and either a
 * selected check icon or a delete label. Row data, context, inflater and the two click listeners
 * come from ClickableListAdapter. Taps on the content area go to the item listener and taps on the
 * delete label to the child listener, both with the bound position. For ItemTouchListener it
 * supplies the delete label's width and the content layout, and its move and swipe callbacks leave
 * the data unchanged.
 */
package com.draralor.activity.user.login.account;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.util.DisplayUtils;

import com.draralor.R;
import com.draralor.activity.user.info.TextJoiner;
import com.draralor.base.ClickableListAdapter;
import com.draralor.bean.user.LoginUserInfoBean;
import com.draralor.utils.photo.GlideUtil;
import com.draralor.view.touch.ItemTouchListener;

import java.util.List;

public class LoginUserAdapter extends ClickableListAdapter<LoginUserInfoBean, LoginUserAdapter.LoginUserViewHolder> implements ItemTouchListener {


    /**
     * When false, rows show neither the check icon nor the delete label; the two-argument
     * constructor keeps it true.
     */
    private boolean selectable = true;

    public LoginUserAdapter(Context context, List<LoginUserInfoBean> data, boolean selectable) {
        super(context, data);
        this.selectable = selectable;
    }

    public LoginUserAdapter(Context context, List<LoginUserInfoBean> data) {
        super(context, data);
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(LoginUserViewHolder holder,  final int position) {
        super.onBindViewHolder(holder, position);

        LoginUserInfoBean loginUserInfoBean = data.get(position);
        if (null != loginUserInfoBean) {

            // With selection on, the selected account shows the check icon and hides the delete
            // label, and every other account shows the delete label.
            if (selectable) {

                if (loginUserInfoBean.isSelect()) {
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.deleteView.setVisibility(View.GONE);
                } else {
                    holder.deleteView.setVisibility(View.VISIBLE);
                    holder.selectIcon.setVisibility(View.INVISIBLE);
                }
            }else{

                holder.deleteView.setVisibility(View.GONE);
                // INVISIBLE keeps the icon's space in the layout, while GONE removes the delete
                // label's.
                holder.selectIcon.setVisibility(View.INVISIBLE);
            }


            if (null != loginUserInfoBean.getUserInfo()) {
                // The pid formatted through R.string.user_person_id_number, passed with
                // getUpdatets() to each showCircleIcon call below.
                String mPid = context.getResources().getString(R.string.user_person_id_number, loginUserInfoBean.getPid() + "");
                String usr = "";
                // Both name parts blank after trimming means the login name is shown and its last
                // character becomes the avatar text; login name "user42" gives "2".
                if (TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getSurname().trim()) && TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getFirstname().trim())) {
                    holder.nameView.setText(loginUserInfoBean.getUserInfo().getLoginname());
                    if (!TextUtils.isEmpty(loginUserInfoBean.getUserInfo().getLoginname())) {
                        usr = loginUserInfoBean.getUserInfo().getLoginname().substring(loginUserInfoBean.getUserInfo().getLoginname().length() - 1, loginUserInfoBean.getUserInfo().getLoginname().length());
                    }
                }else{
                    // The shown name joins the untrimmed parts directly, while the avatar
                    // character is the last character of TextJoiner's join of the trimmed parts.
                    holder.nameView.setText(loginUserInfoBean.getUserInfo().getSurname() + loginUserInfoBean.getUserInfo().getFirstname());
                    String name = TextJoiner.joinText(loginUserInfoBean.getUserInfo().getSurname().trim(), loginUserInfoBean.getUserInfo().getFirstname().trim());
                    usr = name.substring(name.length() - 1, name.length());
                }
                // Loading is skipped while the hosting activity is finishing; the cast requires
                // the context to be an Activity.
                if (null != context && !((Activity) context).isFinishing()) {

                    // With no avatar character, the placeholder is bg_woman_icon_default when
                    // getSex() returns 108 and bg_man_icon_default otherwise.
                    if (TextUtils.isEmpty(usr)) {
                        if (loginUserInfoBean.getUserInfo().getSex() == 108) {
                            GlideUtil.showCircleIcon(context, mPid, holder.avatarView, R.drawable.bg_woman_icon_default, loginUserInfoBean.getUserInfo().getUpdatets());
                        } else {
                            GlideUtil.showCircleIcon(context, mPid, holder.avatarView, R.drawable.bg_man_icon_default, loginUserInfoBean.getUserInfo().getUpdatets());
                        }

                    } else {
                        // Otherwise a drawable is drawn from the character and the user info, with
                        // its dp sizes converted to pixels, and passed to showCircleIcon in place
                        // of a resource placeholder.
                        Drawable drawable = GlideUtil.createTextImageByUserInfo(context, DisplayUtils.dpToPx(60.0F), DisplayUtils.dpToPx(60.0F),
                                DisplayUtils.dpToPx(40.0F), usr, loginUserInfoBean.getUserInfo());
                        GlideUtil.showCircleIcon(context, mPid, holder.avatarView,
                                drawable, loginUserInfoBean.getUserInfo().getUpdatets());
                    }

                }
            }
        }

        // Listeners are set on every bind and capture this bind's position, so they report the
        // position the row had when last bound.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(position);
                }

            }
        });

        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != childClickListener) {
                    // The delete tap is reported with 0 and null as the other two arguments.
                    childClickListener.onItemChildClick(position, 0, null

                    );
                }
            }
        });

    }


    @Override
    public LoginUserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LoginUserViewHolder(inflater.inflate(R.layout.item_login_user, parent, false));
    }

    @Override
    public int getItemWidth(RecyclerView.ViewHolder holder) {
        // Width of the delete label as laid out; it is 0 before the row has been laid out.
        return ((LoginUserViewHolder) holder).deleteView.getWidth();
    }

    @Override
    public View getItemView(RecyclerView.ViewHolder holder) {
        // The row's content layout, the same view that receives the item tap.
        return ((LoginUserViewHolder) holder).contentLayout;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public void onMove(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemMoved(int fromPosition, int toPosition) {

    }

    @Override
    public void onItemSwiped(int position, int direction) {

    }

    public class LoginUserViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout contentLayout;

        public ImageView avatarView, selectIcon;

        public TextView nameView, deleteView;

        public LoginUserViewHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.rl);
            avatarView = (ImageView) itemView.findViewById(R.id.img_avatar);
            selectIcon = (ImageView) itemView.findViewById(R.id.img_right);
            nameView = (TextView) itemView.findViewById(R.id.name);
            deleteView = itemView.findViewById(R.id.tv);
        }
    }
}
