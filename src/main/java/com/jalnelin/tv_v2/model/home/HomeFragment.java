package com.jalnelin.tv_v2.model.home;

import android.os.Bundle;
import android.support.v17.leanback.app.BrowseFragment;
import android.support.v17.leanback.widget.ArrayObjectAdapter;
import android.support.v17.leanback.widget.HeaderItem;
import android.support.v17.leanback.widget.ListRow;
import android.support.v17.leanback.widget.ListRowPresenter;
import android.support.v17.leanback.widget.OnItemViewClickedListener;
import android.support.v17.leanback.widget.Presenter;
import android.support.v17.leanback.widget.Row;
import android.support.v17.leanback.widget.RowPresenter;
import android.view.View;

import com.jalnelin.request.ShowsRequest;
import com.jalnelin.show.meta.ShowInfo;
import com.jalnelin.tv_v2.R;
import com.jalnelin.tv_v2.BrowseErrorBase;
import com.jalnelin.tv_v2.model.auth.AuthActivity;
import com.jalnelin.tv_v2.model.auth.AuthCardPresenter;
import com.jalnelin.tv_v2.model.auth.AuthRequest;
import com.jalnelin.tv_v2.model.auth.user.AuthUser;
import com.jalnelin.tv_v2.model.auth.user.ProfileActivity;
import com.jalnelin.tv_v2.model.show.CardShowPresenter;
import com.jalnelin.tv_v2.model.show.FeaturedShow;
import com.jalnelin.tv_v2.model.show.Show;
import com.jalnelin.tv_v2.screens.HomeBase;
import com.jalnelin.tv_v2.screens.SearchBase;
import com.jalnelin.tv_v2.screens.ShowBase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The home screen: a "Featured" row with each category's first show (titled by its category, with
 * the bundled "more" image), a row of show cards per category, and an account card that opens the
 * login or the profile screen, whichever the user's state calls for. A show card opens the show
 * page; the search affordance opens search. When the shows cannot be loaded, the home screen starts
 * the browse error screen (which hosts this fragment again under its error, so only the home
 * screen does so).
 */
public class HomeFragment extends BrowseFragment {

    /**
     * Rows are replaced in this one adapter, which setAdapter bound in onCreate.
     */
    private final ArrayObjectAdapter rowsAdapter = new ArrayObjectAdapter(new ListRowPresenter());
    /**
     * The same instance is put into the Account row on every showRows, so onResume's updates show
     * there.
     */
    private final ArrayObjectAdapter accountAdapter = new ArrayObjectAdapter(new AuthCardPresenter());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getString(R.string.app_name));
        setAdapter(rowsAdapter);
        setOnSearchClickedListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(SearchBase.createSearchIntent(getActivity()));
            }
        });
        setOnItemViewClickedListener(new OnItemViewClickedListener() {
            @Override
            public void onItemClicked(Presenter.ViewHolder itemViewHolder, Object item,
                                      RowPresenter.ViewHolder rowViewHolder, Row row) {
                if (item instanceof Show) {
                    startActivity(ShowBase.createShowIntent(getActivity()).putExtra("show", (Show) item));
                } else if (item instanceof AuthRequest) {
                    // For a result, so the login screen comes back here rather than starting home anew.
                    startActivityForResult(((AuthRequest) item).getType() == AuthRequest.AuthType.PROFILE
                            ? ProfileActivity.createIntent(getActivity()) : AuthActivity.createIntent(getActivity()), 1);
                }
            }
        });
        new ShowsRequest(getActivity()) {
            @Override
            protected void onResponse(JSONObject response) {
                // A reply without a "response" array still builds the screen, with only the
                // Featured and Account rows.
                JSONArray shows = response.optJSONArray("response");
                showRows(shows == null ? new JSONArray() : shows);
            }

            @Override
            protected void onFailure() {
                if (getActivity() instanceof HomeBase) {
                    startActivity(BrowseErrorBase.createIntent(getActivity()));
                }
            }
        }.load();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The user may have logged in or out on the screens the account card opens.
        AuthUser user = new AuthUser(getActivity());
        accountAdapter.clear();
        accountAdapter.add(user.isLoggedIn()
                ? new AuthRequest().setType(AuthRequest.AuthType.PROFILE).setCode(user.getName())
                        .setUrl(user.getEmail()).setPayload(user.getProfileImage())
                : new AuthRequest().setCode(getString(R.string.login_card_title))
                        .setUrl(getString(R.string.login_card_text))
                        .setPayload(R.drawable.app_icon_your_company));
    }

    private void showRows(JSONArray shows) {
        // The reply can arrive after the fragment is detached. getString would then throw, so
        // nothing is built.
        if (getActivity() == null) {
            return;
        }
        ArrayObjectAdapter featured = new ArrayObjectAdapter(new CardShowPresenter());
        // LinkedHashMap keeps categories in the order they first appear in the reply.
        Map<String, ArrayObjectAdapter> categories = new LinkedHashMap<>();
        for (int i = 0; i < shows.length(); i++) {
            ShowInfo info = new ShowInfo(shows.optJSONObject(i));
            // Only the first show of each category becomes its Featured card.
            if (!categories.containsKey(info.getCategoryName())) {
                categories.put(info.getCategoryName(), new ArrayObjectAdapter(new CardShowPresenter()));
                // fill sets the description to the category, and it is then replaced here by the
                // show name.
                featured.add(fill(new FeaturedShow(), info).setFeaturedTitle(info.getCategoryName()).setDescription(info.getShowName()));
            }
            categories.get(info.getCategoryName()).add(fill(new Show(), info));
        }
        // Cleared first, so a later reply replaces the rows rather than duplicating them.
        rowsAdapter.clear();
        rowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.featured_shows)), featured));
        for (Map.Entry<String, ArrayObjectAdapter> category : categories.entrySet()) {
            rowsAdapter.add(new ListRow(new HeaderItem(category.getKey()), category.getValue()));
        }
        // The Account row is always added last.
        rowsAdapter.add(new ListRow(new HeaderItem(getString(R.string.account)), accountAdapter));
    }

    /**
     * Cards use the wide thumbnail, backgrounds use the plain thumbnail, and the description is
     * the category name.
     */
    private static Show fill(Show show, ShowInfo info) {
        return show.setId(info.getShowId()).setTitle(info.getShowName()).setDescription(info.getCategoryName())
                .setCardImageUrl(info.getWideThumbnailUrl()).setBackgroundImageUrl(info.getThumbUrl());
    }
}
