package com.telmevia.music.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.telmevia.music.bean.FriendsBean;
import com.telmevia.music.ui.RoundImageView;
import com.telmevia.music.utils.Utils;
import com.telmevia.music.view.view.R;
import com.telmevia.music.web.Web;

import java.util.List;

/**
 * Friend rows with letter headers. The list must be ordered by pinyin so each initial's rows
 * sit together.
 */
public class UserFriendAdapter extends BaseAdapter implements SectionIndexer {

    private List<FriendsBean> list = null;
    private Context mContext;
    public UserFriendAdapter(Context mContext, List<FriendsBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return this.list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup arg2) {
    	
        FriendsBean mContent = list.get(position);
        ViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(
                    R.layout.item_user_friend_item, null);
            viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
            viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
            viewHolder.user_image = (RoundImageView)Utils.bingView(view, R.id.user_image);
            viewHolder.lins = (LinearLayout)Utils.bingView(view, R.id.lins);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Only the first row of a section shows the letter header. Other rows show the divider
        // instead.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section)) {
            viewHolder.tvLetter.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setText(mContent.getPinyin());
            viewHolder.lins.setVisibility(View.GONE);
        } else {
            viewHolder.lins.setVisibility(View.VISIBLE);
            viewHolder.tvLetter.setVisibility(View.GONE);
        }
        // An empty nickname falls back to the login name.
        if(Utils.isNull(list.get(position).getFriendUser().getNickname())){
        	viewHolder.tvTitle.setText(this.list.get(position).getFriendUser().getUserlogin());
        }else{
        	viewHolder.tvTitle.setText(this.list.get(position).getFriendUser().getNickname());
        }
        // A seventh of the screen width, e.g. 1080 gives 154 px. The cast means the adapter
        // must be built with an Activity context.
        Utils.changeViewWidthAndHeight(1, viewHolder.user_image, Utils.getWidth((Activity)mContext)/7, Utils.getWidth((Activity)mContext)/7);
        if(Utils.isNull(mContent.getFriendUser().getUserimage())){
        	Utils.ImageLoadler(viewHolder.user_image, Web.imageAppUrl, Utils.getDisplayImageOptions());
        }else{
        	// Values containing "http" are used as full URLs. Others are appended to the image
        	// server prefix, and an empty value loads the bare prefix.
        	if(mContent.getFriendUser().getUserimage().contains("http")){
        		Utils.ImageLoadler(viewHolder.user_image, mContent.getFriendUser().getUserimage(), Utils.getDisplayImageOptions());
        	}else{
        		Utils.ImageLoadler(viewHolder.user_image, Web.imageAppUrl+ mContent.getFriendUser().getUserimage(), Utils.getDisplayImageOptions());
        	}
        }
        return view;

    }

    class ViewHolder {
        TextView tvLetter;
        TextView tvTitle;
        RoundImageView user_image ;
        LinearLayout lins ;
    }

    public int getSectionForPosition(int position) {
        // The section is the char code of the pinyin's first character, so pinyin must be
        // non-empty.
        return list.get(position).getPinyin().charAt(0);
    }

    /**
     * Returns the first row whose upper-cased pinyin initial equals section, or -1 when none
     * does.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getCount(); i++) {
            String sortStr = list.get(i).getPinyin();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public Object[] getSections() {
        return null;
    }
}
