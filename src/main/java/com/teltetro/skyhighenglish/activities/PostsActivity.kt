/*
 * Lists posts from the server in pages of 15, with a search box that restarts the list from page
 * 1. getData sends one page request on a background thread and hands the reply to parseJsonArray
 * on the UI thread, which appends to postList and rebinds the adapter. Scrolling to the very
 * bottom asks for the next page. isLoading stops bottom scrolls from requesting while a page is
 * loading, and lastRequest drops replies that a newer search has made stale. Back first clears an
 * active search and only then closes the screen.
 */
package com.teltetro.skyhighenglish.activities

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import com.teltetro.skyhighenglish.R
import com.teltetro.skyhighenglish.adapters.PostAdapter
import com.teltetro.skyhighenglish.databinding.ActivityPostsBinding
import com.teltetro.skyhighenglish.helpers.NetworkJobs
import com.teltetro.skyhighenglish.models.PostData
import org.json.JSONArray
import org.json.JSONException

class PostsActivity : AppCompatActivity() {
    private var binding : ActivityPostsBinding? = null
    private val postList = ArrayList<PostData>()
    private var adapter: PostAdapter? = null
    private val limit = 15  // Number of items per page
    private var page = 1    // Current page number
    /**
     * Stays at 2 until a reply with posts arrives. Each such reply replaces it with the server's
     * totalPages, and optInt gives 0 when the field is missing, which stops further paging.
     */
    private var totalPages = 2  // Total number of pages
    private var lastRequest = 0  // Id of the newest page request; replies to older ones are dropped
    private var isLoading = false  // A page request is running, so bottom scrolls wait for it

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPostsBinding.inflate(layoutInflater)
        setContentView(binding?.root)
        initUI()
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                onPressBack()
            }
        })
    }

    private fun initUI() {
        adapter = PostAdapter(this, postList)
        binding!!.recyclerView.layoutManager = LinearLayoutManager(this)
        binding?.recyclerView?.adapter = adapter

        getData(page, limit)  // Load initial data

        // Attach a scroll listener to the NestedScrollView
        binding?.nestedScrollView?.setOnScrollChangeListener { v: NestedScrollView, _, scrollY: Int, _: Int, _: Int ->
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight && !isLoading) {
                // Example: on page 3 of 3, no request is made and the spinner is just hidden.
                if (page < totalPages) {  // If there are more pages to load
                    page++  // Increment the page number
                    getData(page, limit)  // Load the next page of data
                } else {
                    binding?.progressBar?.visibility = View.GONE  // Hide progress bar if no more data
                }
            }
        }
        binding?.searchBox?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                performSearch()
                true // return true if you handled the action, false otherwise
            } else {
                false
            }
        }

        binding?.backBtn?.setOnClickListener { onPressBack() }

        binding?.searchBtn?.setOnClickListener {
            performSearch()
        }

        // Clearing the text also reloads the unfiltered list from page 1.
        binding?.clearBtn?.setOnClickListener {
            binding?.searchBox?.setText("")
            performSearch()
        }

        // Swaps the header buttons: an empty box shows back, and any text shows clear and search.
        binding?.searchBox?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable) {
                val len = s.toString().length
                if (len == 0) {
                    binding?.clearBtn?.visibility = View.GONE
                    binding?.searchBtn?.visibility = View.GONE
                    binding?.backBtn?.visibility = View.VISIBLE
                } else {
                    binding?.clearBtn?.visibility = View.VISIBLE
                    binding?.searchBtn?.visibility = View.VISIBLE
                    binding?.backBtn?.visibility = View.GONE
                }
            }
        })
    }

    private fun onPressBack() {
        if (binding!!.searchBox.text.toString().isNotEmpty()) {
            binding!!.searchBox.setText("")
            performSearch()
        } else {
            finish()
        }
    }

    private fun performSearch() {
        adapter!!.clearAll()
        // Resets to page 1 so that later bottom scrolls page through the new search's results.
        page = 1
        getData(page,limit)
    }

    private fun getData(page: Int, limit : Int) {
        binding!!.progressBar.visibility = View.VISIBLE
        // Read here on the UI thread, before the worker starts; an empty or all-space search sends
        // "*" instead.
        var keyword : String = binding!!.searchBox.text.toString().trim()
        if (keyword.isEmpty()) keyword = "*"
        isLoading = true
        // Example: page 2 is requested as id 4, then a search makes id 5; when page 2's reply
        // arrives, 4 != 5 and it is ignored.
        val request = ++lastRequest
        Thread {
            val response = NetworkJobs().fetchPosts(page,limit,keyword, "desc")

            // Skips the UI update once the screen is closing, so the views of a finishing activity
            // are not touched.
            if(isFinishing) { return@Thread}

            runOnUiThread {
                // A search started since has replaced this request, so its reply is stale.
                if (request != lastRequest) return@runOnUiThread
                isLoading = false
                if (response == null) {
                    Log.e("FeedFragment", "got null object in getData")
                    binding!!.noDataTxt.visibility = View.VISIBLE
                    binding!!.progressBar.visibility = View.GONE
                } else {
                    // A reply without "posts" is treated as a server error and closes the screen,
                    // unlike a null reply, which keeps the screen open with the no-data text.
                    if (response.has("posts")) {
                        totalPages = response.optInt("totalPages")
                        parseJsonArray(response.optJSONArray("posts"))
                        binding!!.noDataTxt.visibility = View.GONE
                        // Hides the spinner when the page just loaded is the last one, as with
                        // page 3 and totalPages 3.
                        if (totalPages == page) binding!!.progressBar.visibility = View.GONE
                    }
                    else {
                        Toast.makeText(this,R.string.error, Toast.LENGTH_SHORT).show()
                        finish()
                    }
                }
            }
        }.start()
    }

    /**
     * Reads each post's link, thumbnail, title, words, duration and postType. An entry missing any
     * of these throws JSONException, is logged and skipped, and the rest still load. The words
     * array is kept as its JSON text.
     */
    private fun parseJsonArray(posts: JSONArray?) {
        if(posts == null) return
        val length = posts.length()
        for (i in 0 until length) {
            try {
                val postJson = posts.getJSONObject(i)
                val post = PostData()
                post.postUrl = postJson.getString("link")
                post.thumbnailUrl = postJson.getString("thumbnail")
                post.title = postJson.getString("title")
                post.wordsArray = postJson.getJSONArray("words").toString()
                post.duration = postJson.getString("duration")
                post.contentType =postJson.getString("postType")
                postList.add(post)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            adapter = PostAdapter(this, postList)
            binding!!.recyclerView.adapter = adapter
        }
    }
}
