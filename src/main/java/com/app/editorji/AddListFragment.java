/*
 * Loads the video categories for adding videos to a playlist and shows them as a horizontal tab
 * strip above a swipeable pager, with one video grid page per category. getCategories posts the
 * access token, and on success parseJSON rebuilds the category lists, the pager adapter and the
 * tab adapter. SectionsPagerAdapter builds each page when the pager asks for it and passes that
 * page's add, remove and add-and-play events on to the host activity, which must implement
 * OnAddFragmentListener. The tab strip and the pager keep each other in step through
 * categoriesclicked, and a looping animator drives the loading animation while the view exists.
 */
package com.app.editorji;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.app.adapter.AddVideoCategoryAdapter;
import com.app.models.VideoModels;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.noties.scrollable.CanScrollVerticallyDelegate;
import ru.noties.scrollable.ScrollableLayout;

public class AddListFragment extends Fragment {

    AppController app;

    TextView search;
    String playlistid;

    ViewPager pager;

    /**
     * Pages created by getItem, in the order described there, so the scroll delegate can reach the
     * current page's RecyclerView; when the current index is past the end of this list, the
     * delegate asks the pager instead.
     */
    ArrayList<AddVideoPagerFragment> fragments = new ArrayList<>();

    /**
     * Videos passed in with the arguments or by onNotify; each page built afterwards receives this
     * list and marks the videos whose ids it contains as selected.
     */
    public ArrayList<VideoModels> videoModelsList = new ArrayList<>();

    private AddVideoCategoryAdapter categoryadapter;

    RecyclerView categoryRecyclerView;
    private LinearLayoutManager layoutManager1;

    LottieAnimationView loading;

    private OnAddFragmentListener mListener;

    private TextView txt_back;

    private FragmentManager child;

    private SectionsPagerAdapter mSectionsPagerAdapter;

    /**
     * One entry per category from the last parsed response, in response order; its size is the
     * pager's page count.
     */
    private List<CategoryVideoModels> categoryList = new ArrayList<>();

    /**
     * Category names in the same order as categoryList, given to the tab strip adapter.
     */
    ArrayList<String> cat = new ArrayList<>();

    /**
     * Set when a tab is tapped and cleared when the pager goes idle, so that the page scrolls
     * caused by the tap do not move the tab strip.
     */
    boolean categoriesclicked = false;

    private ValueAnimator valueAnimator;


    public AddListFragment() {
        // Required empty public constructor
    }


    /**
     * Packs the playlist id and the current video list into the arguments, which onCreate reads
     * back. It also empties the shared Constants.allvideos, to which every page appends each video
     * it parses, so the new screen starts from an empty collection.
     */
    public static AddListFragment newInstance(String playlistid, ArrayList<VideoModels> videoModelsList) {
        AddListFragment fragment = new AddListFragment();
        Bundle args = new Bundle();
        args.putString("playlistid", playlistid);
        args.putSerializable("list", videoModelsList);
        fragment.setArguments(args);
        Constants.allvideos.clear();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = AppController.getInstance();

        if (getArguments() != null) {
            playlistid  = getArguments().getString("playlistid");
            videoModelsList  = (ArrayList) getArguments().getSerializable("list");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_add_list , container , false);

        search = view.findViewById(R.id.search);

        pager = view.findViewById(R.id.pager);

        categoryRecyclerView = view.findViewById(R.id.add_video_categories);

        txt_back = view.findViewById(R.id.txt_back);

        layoutManager1 = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(layoutManager1);

        loading = view.findViewById(R.id.loading);
        // Progress starts at 0 and is then driven by hand by the animator; onDestroyView cancels
        // it.
        loading.setProgress(0);
        startVideoProgressAnimation();


        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.showSearchScreen();
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Keeps the highlighted tab in step with the page. The tab strip scrolls only when
                // the change came from a swipe. After a tab tap, the flag skips the scrolls of that
                // page change and resets once the pager settles.
                categoryadapter.setPosition(i);
                if (!categoriesclicked){
                    layoutManager1.scrollToPosition(i);
                }
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                if (i == ViewPager.SCROLL_STATE_IDLE) {
                    categoriesclicked = false;
                }
            }
        });

        ScrollableLayout mScrollableLayout = view.findViewById(R.id.scrollable_layout);
        // The outer ScrollableLayout asks this delegate whether the content can scroll in a
        // direction. The answer comes from the current page's RecyclerView, or from the pager when
        // fragments has no entry at the current index; before any page is built, fragments is
        // empty, so index 0 is not below size 0 and the pager answers.
        mScrollableLayout.setCanScrollVerticallyDelegate(new CanScrollVerticallyDelegate() {
            @Override
            public boolean canScrollVertically(int direction) {
                if (fragments.size() <= pager.getCurrentItem()){
                    return pager.canScrollVertically(direction);
                }else {
                    RecyclerView recyclerView = fragments.get(pager.getCurrentItem()).getRecyclerView();
                    return recyclerView.canScrollVertically(direction);
                }
            }
        });

        // The child fragment manager hosts the pages; onDetach drops it, and parseJSON checks for
        // that before building the adapter.
        child = getChildFragmentManager();
        TextView txt_back = view.findViewById(R.id.txt_back);
        txt_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mListener.backToNewsList();
            }
        });


        // The request is sent each time the view is created, so returning to this screen reloads
        // the categories.
        getCategories();



        return view;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives every forwarded event, so any other host fails here when the
        // fragment is attached.
        if (context instanceof OnAddFragmentListener) {
            mListener = (OnAddFragmentListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the endless animation so that it no longer sets progress on the loading view after
        // the view is gone.
        valueAnimator.cancel();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing child lets a response that arrives after detach stop in parseJSON before a
        // pager adapter is created.
        mListener = null;
        child=null;
    }

    /**
     * Callbacks the host activity must provide. In this file, onRemoved is only called from the
     * pages, with showUndo set to false.
     */
    public interface OnAddFragmentListener {
        void onAdded(VideoModels videoModel);
        void onRemoved(VideoModels videoModel, boolean showUndo);
        void onAddAndPlay(VideoModels videoModel);
        void showSearchScreen();
        void backToNewsList();
    }

    /**
     * Posts the access token as a JSON body to the app's base url plus category-videos, but only
     * when a network is available. Success hides the loader, hands the whole response to the app
     * controller and rebuilds the screen through parseJSON, while an error only hides the loader.
     * Offline, a toast is shown if the fragment still has an activity, and nothing is reloaded.
     */
    public void getCategories(){
        if (AppUtils.isNetworkAvailable(getActivity())) {
            String url = app.getUrl() + "category-videos";

            final JSONObject params = new JSONObject();
            try {
                params.put("accessToken", app.getAccessToken());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            JsonObjectRequest request_json = new JsonObjectRequest(com.android.volley.Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loading.setVisibility(View.GONE);
                    app.setAddVideoData(response);
                    parseJSON(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                   loading.setVisibility(View.GONE);
                }
            });
            app.addToRequestQueue(request_json);
            // The loader is shown after the request is queued; Volley delivers the callbacks later
            // on the main thread, so they hide it after this line has run.
            loading.setVisibility(View.VISIBLE);
        } else {
            if (getActivity() != null) {
                AppUtils.showToast(getActivity(), getString(R.string.check_internet));
            }
        }
    }

    /**
     * Replaces only this fragment's reference. Pages built earlier keep the list and the selected
     * ids they were given, and only pages created by later getItem calls see the new list.
     */
    public void onNotify(ArrayList<VideoModels>videoModels){
        videoModelsList = videoModels;
    }


    /**
     * Builds one AddVideoPagerFragment per category in the child fragment manager. As with any
     * FragmentPagerAdapter, getItem runs only for positions whose fragment the manager does not
     * already hold.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {


        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }


        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "Latest";
                case 1:
                    return "Trending";
                case 2:
                    return "Categories";
                case 3:
                    return "Search";
                case 4:
                    return "Downloaded";
            }
            return null;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page receives its category's video array as a JSON string and parses it itself.
            // setVideoList runs before the page's view exists, so its selected ids are ready when
            // parsing starts.
            AddVideoPagerFragment addVideoPagerFragment = AddVideoPagerFragment.newInstance(playlistid, categoryList.get(position).getVideoData());
            addVideoPagerFragment.setVideoList(videoModelsList);
            addVideoPagerFragment.setListener(new AddVideoPagerFragment.OnAddFragmentListener() {
                @Override
                public void onAdded(VideoModels videoModel) {
                    mListener.onAdded(videoModel);
                }

                @Override
                public void onRemoved(VideoModels videoModel) {
                    // Removals from a page are reported with showUndo set to false.
                    mListener.onRemoved(videoModel, false);
                }

                @Override
                public void onAddAndPlay(VideoModels videoModel) {
                    mListener.onAddAndPlay(videoModel);
                }
            });
            // Stores the page at its position when the list is at least that long, else appends
            // it. With an empty list, position 0 goes to index 0; with one entry, position 3 is
            // appended at index 1.
            if (fragments.size() < position) {
                fragments.add(addVideoPagerFragment);
            } else {
                fragments.add(position, addVideoPagerFragment);
            }

            return addVideoPagerFragment;
        }
    }


    /**
     * Reloads the categories only when the shared preference change_setting is true; the flag is
     * only read here and is not reset.
     */
    public void getUpdateNewsData() {
        boolean isChanged = AppController.getInstance().getPrefs().getBoolean("change_setting", false);
        if (isChanged) {
            getCategories();
        }
    }

    /**
     * Animates from 0 to 1 over 5000 ms, then back, without end. Each frame copies the value into
     * the Lottie view's progress, so the loader plays forwards and backwards under the animator's
     * control.
     */
    private void startVideoProgressAnimation() {
        valueAnimator = ValueAnimator.ofFloat(0f, 1f).setDuration(5000);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.REVERSE);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator animation) {
                loading.setProgress((Float) animation.getAnimatedValue());
            }
        });
        valueAnimator.start();
    }


    /**
     * Rebuilds both lists from data.items.list, where each entry needs category_name and a video
     * array. A missing key throws, the loop stops, and the categories parsed so far are still
     * shown. A missing data, items or list key leaves both lists empty and skips showing the back
     * button.
     */
    void parseJSON(JSONObject json) {

        categoryList.clear();
        cat.clear();

        try {
            System.out.println(json);
            JSONObject data = json.getJSONObject("data");
            JSONObject items = data.getJSONObject("items");
            JSONArray array = items.getJSONArray("list");
            txt_back.setVisibility(View.VISIBLE);
            for (int i=0;i<array.length();i++) {

                JSONObject category = array.getJSONObject(i);
                String category_name = category.getString("category_name");
                JSONArray videoArray = category.getJSONArray("video");
                CategoryVideoModels categoryVideoModels = new CategoryVideoModels();
                categoryVideoModels.setCategoryName(category_name);
                // The video array is kept as text so that it can travel in the page fragment's
                // argument Bundle.
                categoryVideoModels.setVideoData(videoArray.toString());
                categoryList.add(categoryVideoModels);
                cat.add(category_name);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Keeps every page alive beside the current one, so their fragments stay in memory while
        // swiping; with 5 categories the limit is 5.
        pager.setOffscreenPageLimit(cat.size());

        // the fragment may have been detached while the request was running
        if (child == null){
            return;
        }
        // A new adapter is set on every parse, so the pager reads its page count from the freshly
        // filled categoryList.
        mSectionsPagerAdapter = new SectionsPagerAdapter(child);
        pager.setAdapter(mSectionsPagerAdapter);

        categoryadapter = new AddVideoCategoryAdapter(getActivity(), cat, new AddVideoCategoryAdapter.onCategorySelected() {
            @Override
            public void onSelected(int position) {
                // Set before the page changes so that the scroll callbacks of this change leave
                // the tab strip where it is.
                categoriesclicked = true;
                pager.setCurrentItem(position);
            }
        });
        categoryRecyclerView.setAdapter(categoryadapter);
    }
}
