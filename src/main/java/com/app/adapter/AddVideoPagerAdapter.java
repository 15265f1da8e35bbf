/*
 * Shows video cards with a title and a Volley-loaded thumbnail, styled blue when the model is
 * selected. A thumbnail tap toggles selection directly: a selected card is cleared and reported
 * through onRemoved, an unselected one is set and reported through onAdded. The add and
 * add-and-play buttons only set the flag, reporting onAdded or onAddandPlay. The flag lives on the
 * shared VideoModels objects, and each change calls notifyDataSetChanged to restyle every card.
 * Bottom padding treats cards as pairs, giving the final pair, or the final lone card, extra
 * space.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.app.editorji.AppController;
import com.app.editorji.R;
import com.app.models.VideoModels;

import java.util.ArrayList;
import java.util.List;

public class AddVideoPagerAdapter extends RecyclerView.Adapter<AddVideoPagerAdapter.MyViewHolder> {

    private Context mContext;
    private List<VideoModels> cardList = new ArrayList<>();
    AppController app;
    AddRemoveListener listener;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView newsTitle,seprator;
        public NetworkImageView imageView;
        LinearLayout options;
        RelativeLayout addplay,add;
        FrameLayout selected;

        public MyViewHolder(View view) {
            super(view);
            imageView = (NetworkImageView)view.findViewById(R.id.thumbnail_news_cast);
            newsTitle = (TextView)view.findViewById(R.id.newsTitle);
            options=(LinearLayout) view.findViewById(R.id.options_layout);
            addplay=(RelativeLayout) view.findViewById(R.id.addplay);
            add=(RelativeLayout)view.findViewById(R.id.add);
            selected=(FrameLayout)view.findViewById(R.id.selected);
            seprator=(TextView) view.findViewById(R.id.seprator);
        }
    }



    /**
     * The list must be non-null, since its size is logged right away.
     */
    public AddVideoPagerAdapter(Context mContext, List<VideoModels> cardList, AddRemoveListener listener) {
        this.cardList = cardList;
        this.mContext = mContext;
        Log.d("add video card adapter","in size="+cardList.size());
        app=AppController.getInstance();
        this.listener=listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With no parent passed, root layout attributes are dropped and the layout manager's
        // defaults apply.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.add_video_pager_adapter, null);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        final VideoModels videoModels = cardList.get(position);
        holder.newsTitle.setText(videoModels.getVideoName());

        ImageLoader imageLoader = AppController.getInstance().getImageLoader();
        holder.imageView.setDefaultImageResId(R.mipmap.placeholder169);
        holder.imageView.setErrorImageResId(R.mipmap.placeholder169);
        holder.imageView.setImageUrl(videoModels.getVideoThumbnailUrl(), imageLoader);

        // Reset on every bind so a recycled view cannot show options left open.
        holder.options.setVisibility(View.GONE);

        // Both branches set every style property because views are recycled between selected and
        // unselected cards.
        if(videoModels.isSelected()){
            holder.selected.setVisibility(View.VISIBLE);
            holder.newsTitle.setTextColor(Color.parseColor("#0766fb"));
            holder.seprator.setBackgroundResource(R.drawable.blue_gradient);
        }else{
            holder.selected.setVisibility(View.GONE);
            holder.newsTitle.setTextColor(Color.parseColor("#000000"));
            holder.seprator.setBackgroundColor(Color.parseColor("#eaeaea"));
        }

        // extra bottom padding for the items in the last row
        if(cardList.size()%2==0){
            // With 6 cards, positions 4 and 5 get 40 px bottom padding; with 5 cards only position
            // 4 does. The else branches reset the padding, because a padded view may be recycled
            // into another position.
            if(position==(cardList.size()-1) || position==(cardList.size()-2) ){
                holder.seprator.setPadding(0,0,0,40);
            }else{
                holder.seprator.setPadding(0,0,0,0);
            }
        }else{
            if(position==(cardList.size()-1)){
                holder.seprator.setPadding(0,0,0,40);
            }else{
                holder.seprator.setPadding(0,0,0,0);
            }
        }

        // Only the position in this tag is read by the click handler below.
        holder.imageView.setTag(new OptionsView(holder.options, position));
        holder.newsTitle.setTag(position);
        holder.addplay.setTag(position);
        holder.add.setTag(position);
        holder.selected.setTag(position);

        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionsView option=(OptionsView)v.getTag();
                final int position=option.position;
                Log.d("add card","position="+position+" selected="+cardList.get(position).isSelected()+" id="+cardList.get(position).getVideoId());
                // Clearing and setting both happen on the shared model before the listener is
                // told, so the listener sees the new flag.
                if(cardList.get(position).isSelected()){
                    cardList.get(position).setSelected(false);
                    listener.onRemoved(cardList.get(position));
                    AddVideoPagerAdapter.this.notifyDataSetChanged();
                }else{
                    cardList.get(position).setSelected(true);
                    listener.onAdded(cardList.get(position));
                    AddVideoPagerAdapter.this.notifyDataSetChanged();
                }
            }
        });

        holder.addplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tags are Integer positions from bind, parsed back from their string form.
                int videoPosition=Integer.parseInt(view.getTag().toString());
                cardList.get(videoPosition).setSelected(true);
                listener.onAddandPlay(cardList.get(videoPosition));
                notifyDataSetChanged();
            }
        });

        holder.add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int videoPosition=Integer.parseInt(view.getTag().toString());
                cardList.get(videoPosition).setSelected(true);
                listener.onAdded(cardList.get(videoPosition));
                notifyDataSetChanged();
            }
        });
    }

    /**
     * Swaps the list without notifying, so nothing redraws until a notify call follows.
     */
    public void setData(ArrayList<VideoModels> cardList) {
        this.cardList=cardList;
    }

    @Override
    public int getItemCount() {
        return cardList.size();
    }

    /**
     * Pairs a row's options layout with its bind-time position for the thumbnail tag.
     */
    class OptionsView{
        LinearLayout options;
        int position;
        OptionsView(LinearLayout options,int position){
            this.options=options;
            this.position=position;
        }
    }

    public interface AddRemoveListener{
        void onAdded(VideoModels video);
        void onRemoved(VideoModels video);
        void onAddandPlay(VideoModels video);
    }
}
