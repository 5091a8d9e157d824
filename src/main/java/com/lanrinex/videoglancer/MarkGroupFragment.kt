/*
 * Shows the saved mark groups in a list and turns a tap on a group into a menu of actions. The
 * ViewModel is fetched in onCreate, and onViewCreated builds the RecyclerView and adapter and
 * feeds them from the ViewModel's markGroups LiveData, which also toggles an empty-list prompt. A
 * tapped group opens a dialog whose chosen index picks viewing marks, playing, browsing or
 * deleting; deletion runs on an IO thread and reports back on the main thread. The banner ad is
 * resumed, paused and destroyed with the lifecycle, and the host must be MainActivity, since it is
 * cast to reach isAdFree and openUrl.
 */
package com.lanrinex.videoglancer

import android.app.AlertDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import com.lanrinex.videoglancer.adapter.MarkGroupAdapter
import com.lanrinex.videoglancer.persistence.MarkGroup
import com.lanrinex.videoglancer.util.hide
import com.lanrinex.videoglancer.util.isYoutubeStream
import com.lanrinex.videoglancer.util.showLongToast
import com.lanrinex.videoglancer.util.showShortToast
import com.lanrinex.videoglancer.youtubePlay.YoutubePlayActivity
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class MarkGroupFragment : Fragment() {

    /**
     * Set in onCreate; touching it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var mMarkGroupViewModel: MarkGroupViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoping to this fragment means a newly created view gets the same ViewModel and the same
        // markGroups LiveData as the one before it.
        mMarkGroupViewModel = ViewModelProviders.of(this).get(MarkGroupViewModel::class.java)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater?,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater!!.inflate(R.layout.fragment_mark_group, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Closing only hides this view's ad container; the ad-free state is untouched, so a newly
        // built view shows the ad again as updateAdVisibility decides.
        view.findViewById<TextView>(R.id.btn_close_ad_mark_group).setOnClickListener {
            view.findViewById<LinearLayout>(R.id.layout_ad_mark_group).hide()
        }
        // The initial ad state comes from the host; a host other than MainActivity makes this cast
        // throw ClassCastException.
        updateAdVisibility((activity as MainActivity).isAdFree())
        view.findViewById<RecyclerView>(R.id.rv_mark_group).layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.rv_mark_group).addItemDecoration(DividerItemDecoration(activity,
                DividerItemDecoration.VERTICAL).apply {
            setDrawable(ContextCompat.getDrawable(activity, R.drawable.divider_mark_group))
        }
        )
        // A new adapter is made for each view and captured by the observer below, so the list
        // always goes to the adapter of the current view.
        val markGroupAdapter = MarkGroupAdapter(activity, createMarkGroupClickListener())
        view.findViewById<RecyclerView>(R.id.rv_mark_group).adapter = markGroupAdapter
        // The adapter gets each emitted list first, then the empty-state prompt is set from that
        // same list, so both always reflect the latest data. The observer of an earlier view of
        // this fragment, which the pager may drop and make anew, goes first.
        mMarkGroupViewModel.markGroups.removeObservers(this)
        mMarkGroupViewModel.markGroups.observe(this,
                Observer<List<MarkGroup>> { markGroups ->
                    if (markGroups != null) {
                        markGroupAdapter.setGroups(markGroups)
                    }
                    if (markGroups!!.isEmpty()) {
                        // An empty list shows the prompt, and any non-empty list hides it.
                        view.findViewById<TextView>(R.id.tv_no_marks_prompt).visibility = View.VISIBLE
                    } else {
                        view.findViewById<TextView>(R.id.tv_no_marks_prompt).visibility = View.GONE
                    }
                }
        )
    }

    private fun createMarkGroupClickListener()
            : MarkGroupAdapter.MarkGroupListener = object : MarkGroupAdapter.MarkGroupListener {
        // The index passed to the item handler follows the order of the entries in
        // R.array.dialog_mark_group_items, so reordering that array changes which action each
        // entry runs.
        override fun onGroupClick(markGroup: MarkGroup) {
            AlertDialog.Builder(activity)
                    .setItems(R.array.dialog_mark_group_items) { _, index ->
                        when (index) {
                            // MarkDetailActivity has to read the id with the same
                            // "extra_mark_group_id" key.
                            0 -> {
                                // View marks
                                startActivity(Intent(activity, MarkDetailActivity::class.java)
                                        .putExtra("extra_mark_group_id", markGroup.id))
                            }
                            // YouTube streams go to YoutubePlayActivity with only webId;
                            // everything else goes to PlayerActivity under the "action_view"
                            // action.
                            1 -> {
                                // Play video
                                if (isYoutubeStream(markGroup.url, markGroup.playUrl)) {
                                    startActivity(Intent(activity, YoutubePlayActivity::class.java)
                                            .putExtra("youtube_video_id", markGroup.webId))
                                } else {
                                    val playIntent = Intent(activity, PlayerActivity::class.java)
                                            .setAction("action_view")
                                    // Sources are tried in a fixed order: local location, then
                                    // playUrl, then the web page, then a toast. For example, a
                                    // group with an empty location, a set playUrl and a set url
                                    // plays playUrl and passes url only as the "web_url" extra.
                                    if (markGroup.location.isNotEmpty()) {
                                        playIntent.data = Uri.parse(markGroup.location)
                                        startActivity(playIntent)
                                    } else if (markGroup.playUrl.isNotEmpty()) {
                                        // Only the stream case carries the name, site, id and
                                        // extension extras; a local file is sent with its Uri
                                        // alone.
                                        playIntent.setData(Uri.parse(markGroup.playUrl))
                                                .putExtra("video_name", markGroup.name)
                                                .putExtra("web_url", markGroup.url)
                                                .putExtra("web_site", markGroup.site)
                                                .putExtra("web_id", markGroup.webId)
                                                .putExtra("extension", markGroup.ext)
                                        startActivity(playIntent)
                                    } else if (markGroup.url.isNotEmpty()) {
                                        // Fall back to the web page
                                        (activity as MainActivity).openUrl(markGroup.url)
                                    } else {
                                        activity.showLongToast(R.string.toast_no_available_link)
                                    }
                                }
                            }
                            // Opening relies on the MainActivity cast, as the play fallback does.
                            2 -> {
                                // Open page in browser
                                if (markGroup.url.isNotEmpty()) {
                                    (activity as MainActivity).openUrl(markGroup.url)
                                } else {
                                    activity.showLongToast(R.string.toast_error_browse_web_page)
                                }
                            }
                            3 -> {
                                // Not implemented yet
                                activity.showShortToast(R.string.toast_working_on)
                            }
                            // A second dialog confirms the delete. andThen runs the mark deletion
                            // only after the group deletion completes, so if the group delete
                            // throws, the marks are never touched. Both steps run on
                            // Schedulers.io(), and their callbacks come back on the main thread.
                            4 -> {
                                // Delete group and marks
                                AlertDialog.Builder(activity)
                                        .setTitle(R.string.dialog_title_delete_group)
                                        .setMessage(R.string.dialog_message_delete_group)
                                        .setPositiveButton(R.string.dialog_option_delete,
                                                { _, _ ->
                                                    Completable.fromAction { mMarkGroupViewModel.deleteMarkGroup(markGroup) }
                                                            .andThen(Completable.fromAction({ mMarkGroupViewModel.deleteMarksByGroupId(markGroup.id) })
                                                            )
                                                            .subscribeOn(Schedulers.io())
                                                            .observeOn(AndroidSchedulers.mainThread())
                                                            .subscribe({
                                                                // Reached only after both the group and its marks
                                                                // have been deleted.
                                                                activity.showShortToast(R.string.toast_delete_group_succeed)
                                                            },
                                                            { e ->
                                                                Log.e("delete mark group", e.toString())
                                                                // An error from either step ends up here, and the
                                                                // exception is logged before the toast is shown.
                                                                activity.showLongToast(R.string.toast_delete_group_failed)
                                                            })
                                                }
                                        )
                                        .setNegativeButton(android.R.string.cancel, null)
                                        .create()
                                        .show()

                            }
                        }
                    }
                    .create()
                    .show()
        }
    }

    /**
     * With no view yet, or none left, both view lookups yield null, and those nulls go to
     * VideoUtils.loadBannerAd as they are.
     */
    fun updateAdVisibility(visible: Boolean) {
        VideoUtils.loadBannerAd(visible, view?.findViewById<AdView>(R.id.ad_view_mark_group),
                view?.findViewById<LinearLayout>(R.id.layout_ad_mark_group))
    }

    override fun onResume() {
        super.onResume()
        // onResume follows onViewCreated, so the view and its AdView exist here.
        val adView = view!!.findViewById<AdView>(R.id.ad_view_mark_group)
        adView.resume()
    }

    override fun onPause() {
        val adView = view!!.findViewById<AdView>(R.id.ad_view_mark_group)
        // The ad is paused before super.onPause, while the fragment is still in the resumed state.
        adView.pause()
        super.onPause()
    }

    override fun onDestroyView() {
        val adView = view!!.findViewById<AdView>(R.id.ad_view_mark_group)
        // The AdView is destroyed before super.onDestroyView, while the view still exists.
        adView.destroy()
        super.onDestroyView()
    }

    companion object {
        /**
         * Takes no arguments, since the fragment needs no Bundle; all of its data comes from the
         * ViewModel.
         */
        fun newInstance() = MarkGroupFragment()
    }
}
