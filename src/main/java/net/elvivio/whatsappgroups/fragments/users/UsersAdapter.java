/*
 * Shows users as rows with a name and an email, and each row has two actions: open that user's
 * groups and delete the user. Rows are added one at a time with add and dropped with removeItem.
 * Binding the last row asks the LoadMoreDataListener for more, so scrolling to the end drives the
 * paging. Both click listeners must be set before rows can be tapped, because the row handlers
 * call them directly.
 */
package net.elvivio.whatsappgroups.fragments.users;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.elvivio.whatsappgroups.R;
import net.elvivio.whatsappgroups.model.User;
import net.elvivio.whatsappgroups.utils.LoadMoreDataListener;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.UsersViewHolder> {


    private List<User> items = new ArrayList<>();
    private LoadMoreDataListener loadMoreDataListener;
    private OnUserGroupsClickListener onUserGroupsClickListener;
    private OnUserDeleteClickListener onUserDeleteClickListener;

    public UsersAdapter(LoadMoreDataListener loadMoreDataListener) {
        this.loadMoreDataListener = loadMoreDataListener;
    }

    /**
     * Each add redraws the whole list. Adding a page of users does this once per user.
     */
    public void add(User user) {
        items.add(user);
        notifyDataSetChanged();
    }

    void setOnUserGroupsClickListener(OnUserGroupsClickListener onUserGroupsClickListener) {
        this.onUserGroupsClickListener = onUserGroupsClickListener;
    }

    void setOnUserDeleteClickListener(OnUserDeleteClickListener onUserDeleteClickListener) {
        this.onUserDeleteClickListener = onUserDeleteClickListener;
    }

    @NonNull
    @Override
    public UsersAdapter.UsersViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new UsersAdapter.UsersViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull UsersAdapter.UsersViewHolder holder, int position) {
        holder.onBind(items.get(position));
        // This fires on every bind of the last row, rebinds included. The listener and the
        // presenter decide whether another page is actually fetched.
        if (position == getItemCount() - 1)
            loadMoreDataListener.loadMoreData();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The position is looked up before the removal so that notifyItemRemoved animates the right
     * row. The empty check skips both steps when the list has no rows.
     */
    void removeItem(User user) {
        if (getItemCount() > 0) {
            int position = items.indexOf(user);
            items.remove(user);
            notifyItemRemoved(position);
        }
    }

    public interface OnUserGroupsClickListener {

        void onClick(User user);
    }

    public interface OnUserDeleteClickListener {

        void onDelete(User user);
    }

    class UsersViewHolder extends RecyclerView.ViewHolder {

        private TextView userName, userEmail, userGroups, btnDelete;

        UsersViewHolder(View itemView) {
            super(itemView);
            userName = itemView.findViewById(R.id.userName);
            userEmail = itemView.findViewById(R.id.userEmail);
            userGroups = itemView.findViewById(R.id.btnUsersGroups);
            btnDelete = itemView.findViewById(R.id.btnDelete);
        }

        /**
         * Click handlers are set again on every bind and capture this user, so a recycled row
         * always acts on the user it now shows.
         */
        void onBind(User user) {

            userName.setText(user.name);
            userEmail.setText(user.email);
            userGroups.setOnClickListener(view -> onUserGroupsClickListener.onClick(user));
            btnDelete.setOnClickListener(view -> onUserDeleteClickListener.onDelete(user));
        }
    }
}
