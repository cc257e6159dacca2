/*
 * Shows eSIM profiles in a RecyclerView, one row per ProfileInfo, and passes delete and switch
 * taps to a ProfileListener as list positions. onBindViewHolder fills each row and stores the row
 * position in the tags of the delete button and the switch. onClick reads that tag back and calls
 * the matching listener method. The item count and the bound rows are read from the list given to
 * the constructor.
 */
package com.obvelio.fundo.eSIM;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.maxcares.aliensx.R;
import com.roam2free.lpa.model.ProfileInfo;
import com.pelrinor.weloopbtsmartdevice.util.StringUtils;

import java.util.List;

public class ProfileListAdapter extends RecyclerView.Adapter<ProfileListAdapter.ProfileViewHolder> implements View.OnClickListener {
    /**
     * Read on every count and bind, so the positions sent to the listener are indices into this
     * list.
     */
    private List<ProfileInfo> profileList;
    private ProfileListener profileListener;

    public ProfileListAdapter(List<ProfileInfo> profileList, ProfileListener profileListener) {
        this.profileList = profileList;
        this.profileListener = profileListener;
    }

    @Override
    public ProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.esim_profile_item, parent, false);
        ProfileViewHolder viewHolder = new ProfileViewHolder(view);
        return viewHolder;

    }

    @Override
    public int getItemCount() {
        return profileList.size();
    }

    @Override
    public void onBindViewHolder(ProfileViewHolder holder, int position) {
        ProfileInfo profileInfo = profileList.get(position);
        holder.tvIccid.setText(profileInfo.getIccid());
        holder.tvName.setText(profileInfo.getProfileName());
        // Recycled rows keep their old text, so an empty nickname is cleared explicitly instead of
        // being skipped.
        if (StringUtils.isEmpty(profileInfo.getNickname())) {
            holder.tvNickname.setText("");
        } else {
            holder.tvNickname.setText(profileInfo.getNickname());
        }
        holder.tvProviderName.setText(profileInfo.getProviderName());
        // The tag holds the position as an Integer at bind time, and onClick casts it back to
        // Integer.
        holder.btnDelete.setTag(position);
        holder.switchProfile.setTag(position);
        // The adapter itself handles clicks for every row and tells the buttons apart by view id.
        holder.btnDelete.setOnClickListener(this);
        holder.switchProfile.setOnClickListener(this);
        // State 1 means the profile is enabled
        holder.switchProfile.setChecked(profileInfo.getState() == 1);
    }

    @Override
    public void onClick(View view) {
        // Only btnDelete and switchProfile are handled; clicks on any other id do nothing.
        switch (view.getId()) {
            case R.id.btnDelete:
                profileListener.onClickDeleteButton((Integer) view.getTag());
                break;
            case R.id.switchProfile:
                profileListener.onClickSwitchProfile((Integer) view.getTag());
        }
    }


    /**
     * Looks up the row's child views once per inflated view, so binding does not repeat
     * findViewById.
     */
    class ProfileViewHolder extends RecyclerView.ViewHolder {
        TextView tvIccid, tvNickname, tvProviderName, tvName;
        ImageView btnDelete;
        Switch switchProfile;

        private ProfileViewHolder(View itemView) {
            super(itemView);
            tvIccid = (TextView) itemView.findViewById(R.id.tvIccid);
            tvNickname = (TextView) itemView.findViewById(R.id.tvNickname);
            tvProviderName = (TextView) itemView.findViewById(R.id.tvProviderName);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            btnDelete = (ImageView) itemView.findViewById(R.id.btnDelete);
            switchProfile = (Switch) itemView.findViewById(R.id.switchProfile);
        }
    }


    interface ProfileListener {
        void onClickDeleteButton(int position);

        void onClickSwitchProfile(int position);
    }
}
