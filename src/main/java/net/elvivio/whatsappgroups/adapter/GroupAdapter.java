/*
 * Binds Group records to cards showing name, country, language, like count, a collapsible
 * description and how long ago the group was added. Colours and the join-button style are picked
 * from whether the link looks like WhatsApp or Telegram. Join, delete and like taps are mapped to
 * the group at the holder's current position and passed to listeners set through the setters; a
 * like is first toggled on the group's likers and rating. Binding the last row asks the
 * LoadMoreDataListener for more data, which drives paging. add, set, clear and deleteItem edit the
 * caller's own list in place and redraw all rows.
 */
package net.elvivio.whatsappgroups.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.devs.readmoreoption.ReadMoreOption;

import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.elvivio.whatsappgroups.App;
import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.data.prefs.PrefsStorage;
import net.elvivio.whatsappgroups.model.Group;
import net.elvivio.whatsappgroups.utils.LoadMoreDataListener;

import org.ocpsoft.prettytime.PrettyTime;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.VH> {

    /**
     * The list object handed to the constructor, not a copy, so the caller's list changes with it.
     * When it is null, getItemCount gives 0 and clear does nothing.
     */
    private List<Group> mGroups;
    private LoadMoreDataListener loadMoreDataListener;
    /**
     * Read when each holder is created, to swap the join button for the delete button.
     */
    private Boolean isDeletable;
    private Context mContext;
    private OnJoinClickListener onJoinClickListener;
    private OnDeleteClickListener onDeleteClickListener;
    private OnLikeClickListener onLikeClickListener;
    private PrefsStorage prefsStorage;

    /**
     * Arabic locale, so the relative ages shown in timeSinceCreated are phrased in Arabic.
     */
    private PrettyTime prettyTime;

    public GroupAdapter(Context context, List<Group> groups, LoadMoreDataListener loadMoreDataListener, Boolean deletable) {
        prettyTime = new PrettyTime(new Locale("ar"));
        mGroups = groups;
        this.loadMoreDataListener = loadMoreDataListener;
        this.isDeletable = deletable;
        this.mContext = context;
        prefsStorage = new PrefsStorage();

    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.group_item_telegram, parent, false);
        return new VH(view);
    }

    public void add(Group group) {
        mGroups.add(group);
        notifyDataSetChanged();
    }

    /**
     * Empties and refills the existing list rather than swapping in the argument.
     */
    public void set(List<Group> groups) {
        clear();
        mGroups.addAll(groups);
        notifyDataSetChanged();
    }

    public void clear() {
        if (mGroups != null) {
            mGroups.clear();
            notifyDataSetChanged();
        }
    }


    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        Group group = mGroups.get(position);
        holder.txtGroupName.setText(group.groupName);
        holder.txtCountry.setText(group.country);
        holder.txtLanguage.setText(group.language);
        holder.likeCount.setText(String.valueOf(group.rating));
        // Colour for the show more and show less labels. It is the text colour by default, the
        // WhatsApp colour when the link contains "whatsapp", and the primary colour for t.me or
        // telegram.me links. The Telegram check runs second, so a link matching both gets the
        // primary colour.
        int color = R.color.textColor;
        if (group.groupLink.contains("whatsapp")) {
            color = R.color.colorWhatsApp;
        }
        if (group.groupLink.contains("t.me") || group.groupLink.contains("https://telegram.me")) {
            color = R.color.colorPrimary;
        }

        try {
            // The description is shortened with tappable show more and show less labels; any
            // failure from the library falls back to the full text in the catch.
            new ReadMoreOption.Builder(mContext)
                    .textLength(60, 2)
                    .moreLabel(mContext.getString(R.string.show_more))
                    .lessLabel(mContext.getString(R.string.show_less))
                    .moreLabelColor(mContext.getResources().getColor(color))
                    .lessLabelColor(mContext.getResources().getColor(color))
                    .labelUnderLine(false)
                    .expandAnimation(false)
                    .build()
                    .addReadMoreTo(holder.txtDescription, group.groupDescription);
        } catch (Exception e) {
            holder.txtDescription.setText(group.groupDescription);
        }


        // The user id is read on every bind so the heart follows the current login.
        String userId = prefsStorage.getUserId();
        initLikeButton(group, userId, holder.likeCount, holder.likeButton);


        // pretty time
        long time = group.dateAdded > 0 ? group.dateAdded : -group.dateAdded;
        // A negative dateAdded is used as its absolute value, so -5000 and 5000 give the same
        // instant before PrettyTime phrases the gap from now.
        holder.timeSinceCreated.setText(prettyTime.format((new Date(time))));

        // The join button background follows the same link checks, but here WhatsApp is checked
        // last, so a link matching both gets the WhatsApp style.
        if (group.groupLink.contains("t.me") || group.groupLink.contains("https://telegram.me")) {
            holder.btnJoin.setBackground(mContext.getResources().getDrawable(R.drawable.join_button_selector_telegram));

        }
        if (group.groupLink.contains("whatsapp")) {
            holder.btnJoin.setBackground(mContext.getResources().getDrawable(R.drawable.join_button_selector_whatsapp));
        }

        // Reaching the last row requests the next page. This fires on every bind of that row, so
        // the listener sees repeat calls when the row is rebound.
        if (position == getItemCount() - 1) {
            loadMoreDataListener.loadMoreData();
        }

    }

    @Override
    public int getItemCount() {
        return mGroups != null ? mGroups.size() : 0;
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtGroupName, txtCountry, txtLanguage, txtDescription, likeCount, timeSinceCreated;
        private Button btnJoin, btnDelete;
        private ImageButton likeButton;

        VH(View itemView) {
            super(itemView);
            txtGroupName = itemView.findViewById(R.id.txtGroupName);
            txtCountry = itemView.findViewById(R.id.txtCountry);
            txtLanguage = itemView.findViewById(R.id.txtLanguage);
            txtDescription = itemView.findViewById(R.id.txtDescription);
            btnJoin = itemView.findViewById(R.id.btnJoin);
            btnDelete = itemView.findViewById(R.id.btnDelete);
            timeSinceCreated = itemView.findViewById(R.id.timeSinceCreated);
            likeCount = itemView.findViewById(R.id.likeCount);


            likeButton = itemView.findViewById(R.id.likeButton);
            likeButton.setOnClickListener(v -> {
                String userId = prefsStorage.getUserId();
                // Without a signed-in user a toast is shown and nothing changes.
                if (userId.isEmpty()) {
                    Toast.makeText(App.getAppContext(), "يتطلب تسجيل الدخول لأضافة القروب بالمفضلة", Toast.LENGTH_SHORT).show();
                    return;
                }
                int position = getAdapterPosition();
                // This skips an unset position during an update, and positions past the end of
                // the list after it has shrunk.
                if (position != RecyclerView.NO_POSITION && position < mGroups.size()) {
                    Group group = mGroups.get(position);
                    // True when this user has not yet liked the group, meaning this tap adds a
                    // like. For example, likers ["u1"] with user u1 gives false, which removes u1
                    // and takes rating from 5 to 4.
                    Boolean isLiked = !group.likers.contains(userId);
                    if (!isLiked) {
                        group.likers.remove(userId);
                        group.rating = group.rating - 1;
                    } else {
                        group.likers.add(userId);
                        group.rating = group.rating + 1;
                        Toast.makeText(mContext, mContext.getString(R.string.like_message), Toast.LENGTH_SHORT).show();

                    }
                    // Only this holder's views are refreshed, without notifying the adapter.
                    initLikeButton(group, userId, likeCount, likeButton);
                    if (onLikeClickListener != null) {
                        // The listener gets the new state, true for a like just added.
                        onLikeClickListener.onLike(group, isLiked);
                    }
                }

            });


            btnJoin.setOnClickListener(this);
            // Delete only reports the group; it leaves this list until the caller calls
            // deleteItem.
            btnDelete.setOnClickListener(v -> {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < mGroups.size()) {
                    onDeleteClickListener.onDelete(mGroups.get(position));
                }
            });

            if (isDeletable) {
                btnJoin.setVisibility(View.INVISIBLE);
                btnDelete.setVisibility(View.VISIBLE);
            }

        }

        @Override
        public void onClick(View v) {
            // Join passes only the group's link to the listener, and taps are ignored until one is
            // set.
            if (onJoinClickListener != null) {
                int position = getAdapterPosition();
                if (position != RecyclerView.NO_POSITION && position < mGroups.size()) {
                    onJoinClickListener.onJoin(mGroups.get(position).groupLink);
                }
            }

        }
    }

    /**
     * Shows a filled heart when likers holds userId, tinted dark blue for Telegram links or the
     * WhatsApp colour for WhatsApp links, with the count in the same colour. A null likers list or
     * an absent user gives a grey outline heart.
     */
    private void initLikeButton(Group group, String userId, TextView likeCount, ImageButton likeButton) {
        likeCount.setText(String.valueOf(group.rating));
        if (group.likers != null && group.likers.contains(userId)) {
            likeButton.setImageResource(R.drawable.baseline_favorite_black_36);
            if (group.groupLink.contains("t.me") || group.groupLink.contains("https://telegram.me")) {
                likeButton.setColorFilter(mContext.getResources().getColor(R.color.colorBlueDark), PorterDuff.Mode.SRC_IN);
                likeCount.setTextColor(mContext.getResources().getColor(R.color.colorBlueDark));

            }
            if (group.groupLink.contains("whatsapp")) {
                likeButton.setColorFilter(mContext.getResources().getColor(R.color.colorWhatsApp), PorterDuff.Mode.SRC_IN);
                likeCount.setTextColor(mContext.getResources().getColor(R.color.colorWhatsApp));

            }
        } else {
            likeButton.setImageResource(R.drawable.baseline_favorite_border_black_36);
            likeButton.setColorFilter(Color.GRAY);
            likeCount.setTextColor(Color.GRAY);
        }
    }


    public interface OnJoinClickListener {
        void onJoin(String url);
    }

    public interface OnLikeClickListener {
        void onLike(Group group, Boolean isLiked);
    }

    public void setOnJoinClickListener(OnJoinClickListener onJoinClickListener) {
        this.onJoinClickListener = onJoinClickListener;
    }

    public interface OnDeleteClickListener {
        void onDelete(Group group);
    }

    public void setOnDeleteClickListener(OnDeleteClickListener onDeleteClickListener) {
        this.onDeleteClickListener = onDeleteClickListener;
    }

    public void setOnLikeClickListener(OnLikeClickListener onLikeClickListener) {
        this.onLikeClickListener = onLikeClickListener;
    }

    /**
     * Removes by equality. An empty list returns early, and a group not in the list leaves it
     * unchanged but still redraws.
     */
    public void deleteItem(Group group) {
        if (getItemCount() == 0) {
            return;
        }
        mGroups.remove(group);
        notifyDataSetChanged();
    }
}
