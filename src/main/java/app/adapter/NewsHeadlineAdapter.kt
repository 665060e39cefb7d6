/*
 * Shows a list of news headlines, each with title, time, source label, read or unread icon,
 * thumbnail and three vote controls (recommend, bullish, bearish). Binding reads each News item's
 * extras and the Setting's read list to pick icons and visibility, and reads the user's stored
 * vote from the default Realm to mark selected icons and add the user's own vote to the server
 * counts. A vote tap disables that control, flips the stored vote in a Realm transaction and
 * builds a status string. It then posts a rebind of the row and passes the string to the listener.
 * Voting is shut off for ad items and for items older than about one month.
 */
package app.adapter

import android.graphics.Color
import android.graphics.drawable.Drawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import com.valletro.android.dm.model.News
import com.valletro.dzh.R
import com.valletro.mwinner.AppUtils
import com.valletro.mwinner.model.Setting
import com.valletro.mwinner.util.bindTranslateView
import com.bumptech.glide.Glide
import io.realm.Realm
import app.bubble.NewsItem
import app.theme.ThemeResourceSets
import java.util.Calendar
import java.util.Date

/**
 * Rows come from the mutable newsList, capped by limit when one is given; listener may be null, in
 * which case taps still change stored votes but nobody is told.
 */
class NewsHeadlineAdapter(
    private val setting: Setting,
    val newsList: MutableList<News> = mutableListOf(),
    private val listener: NewsActionListener? = null,
    private val limit: Int? = null,
    private val transparentCards: Boolean = true
) : RecyclerView.Adapter<NewsHeadlineAdapter.NewsViewHolder>() {

    /**
     * The vote string handed to onRecommend, onBearish and onBullish is built by the toggle
     * methods below, for example "rec,1", "bear,-1" or "bull,-1_bear,1" when a bullish vote is
     * switched to bearish.
     */
    interface NewsActionListener {
        fun onItemClick(news: News)
        fun onRecommend(news: News, vote: String)
        fun onBearish(news: News, vote: String)
        fun onTop50Click(news: News)
        fun onBullish(news: News, vote: String)
    }

    /**
     * Returning false from both callbacks lets Glide go on with its normal handling of the result;
     * this listener only adds hiding the photo and logging on failure.
     */
    class ThumbnailLoadListener(private val holder: NewsViewHolder) : com.bumptech.glide.request.RequestListener<Drawable> {
        override fun onResourceReady(resource: Drawable, model: Any, target: com.bumptech.glide.request.target.Target<Drawable>?, dataSource: com.bumptech.glide.load.DataSource, isFirstResource: Boolean): Boolean = false

        override fun onLoadFailed(e: com.bumptech.glide.load.engine.GlideException?, model: Any?, target: com.bumptech.glide.request.target.Target<Drawable>, isFirstResource: Boolean): Boolean {
            // Only the image is hidden, so the card stays shown at its set size; onBindViewHolder
            // sets the photo back to visible on the next bind.
            holder.photo.visibility = View.GONE
            AppUtils.logThrowable("NewsHeadlineRecyclerViewAdapter", e)
            return false
        }
    }

    /**
     * With 12 items and limit 5 the list shows 5; with 3 items and limit 5 it shows 3; with no
     * limit it shows all 12.
     */
    override fun getItemCount(): Int = limit?.let { newsList.size.coerceAtMost(it) } ?: newsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NewsViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_news_headline_v2, parent, false)
        return NewsViewHolder(view).apply {
            if (transparentCards) {
                itemView.setBackgroundColor(Color.TRANSPARENT)
                // The 8dp radius is turned into pixels for the screen density, so on a density of
                // 2.0 the corner is 16 pixels.
                cardView.radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8F, parent.context.resources.displayMetrics)
            }
        }
    }

    override fun onBindViewHolder(holder: NewsViewHolder, position: Int) {
        val news = newsList[position]
        // news_id, source_id and the setting's read_news list must be present, since the non-null
        // asserts throw on a missing extra.
        val id = news.getStringExtra("news_id")!!
        val sourceId = news.getStringExtra("source_id")!!
        val readNewsList = setting.getStringArrayListExtra("read_news")!!

        holder.itemView.setOnClickListener { listener?.onItemClick(news) }

        holder.titleText.text = news.getStringExtra("headline")!!

        val timestamp = news.getLongExtra("date_time", 0)
        // Video items never show a time, even when they carry a timestamp, and items with a zero
        // timestamp show an empty time.
        if (timestamp != 0L && !news.hasExtra("video_url")) {
            holder.timeText.text = AppUtils.formatTimestamp(holder.itemView.context, timestamp)
            // The source label and overlay are only touched when the language setting is non-zero;
            // with language 0 they keep whatever visibility the recycled row already had.
            if (setting.getIntExtra("language", 0) != 0) {
                val sourceName = AppUtils.getNewsSourceName(holder.itemView.context, news)
                if (sourceName == null) {
                    holder.thumbnailOverlay.visibility = View.GONE
                    holder.sourceText.visibility = View.GONE
                } else {
                    holder.thumbnailOverlay.visibility = View.VISIBLE
                    holder.sourceText.visibility = View.VISIBLE
                    holder.sourceText.text = sourceName
                }
            }
        } else {
            holder.timeText.text = ""
            if (setting.getIntExtra("language", 0) != 0) {
                holder.thumbnailOverlay.visibility = View.GONE
                holder.sourceText.visibility = View.GONE
            }
        }

        holder.top50Icon.visibility = if (news.getBooleanExtra("is_top_50", false)) View.VISIBLE else View.GONE
        holder.top50Icon.setOnClickListener { listener?.onTop50Click(news) }

        // Read state is keyed differently per kind of item: videos by video_url, documents by
        // doc_url, and other news by source_id joined with news_id, so source "A" and id "42" are
        // looked up as "A42".
        if (news.hasExtra("video_url")) {
            holder.unreadIcon.visibility = View.GONE
            val iconRes = if (readNewsList.contains(news.getStringExtra("video_url"))) {
                R.drawable.icon_news_headline_video_watched
            } else {
                // The theme icon arrays are indexed by the current market type, so each market
                // gets its own icon set.
                ThemeResourceSets.newsHeadlineVideoIds[AppUtils.marketType]
            }
            holder.videoIcon.setImageResource(iconRes)
            holder.videoIcon.visibility = View.VISIBLE
        } else {
            holder.unreadIcon.visibility = View.VISIBLE
            holder.videoIcon.visibility = View.GONE
            
            if (news.hasExtra("doc_url")) {
                val docUrl = news.getStringExtra("doc_url")
                if (readNewsList.contains(docUrl)) {
                    holder.unreadIcon.setImageResource(ThemeResourceSets.newsHeadlinePdfReadIds[AppUtils.marketType])
                } else {
                    holder.unreadIcon.setImageResource(ThemeResourceSets.newsHeadlinePdfIds[AppUtils.marketType])
                }
            } else if (readNewsList.contains(sourceId + id)) {
                holder.unreadIcon.setImageResource(ThemeResourceSets.newsReadIds[AppUtils.marketType])
            } else {
                holder.unreadIcon.setImageResource(ThemeResourceSets.newsUnreadIds[AppUtils.marketType])
            }
        }

        val photoUrl = news.getStringExtra("thumbnail")
        if (photoUrl.isNullOrEmpty()) {
            holder.cardView.visibility = View.GONE
        } else {
            holder.cardView.visibility = View.VISIBLE
            // Reset to visible because a failed load on an earlier bind of this recycled row may
            // have hidden the photo.
            holder.photo.visibility = View.VISIBLE
            Glide.with(holder.itemView.context).load(photoUrl)
                .centerCrop()
                .listener(ThumbnailLoadListener(holder))
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .into(holder.photo)
        }

        // Ad items hide all three vote groups and skip the vote setup, click listeners and counts.
        if (news.getBooleanExtra("is_ad", false)) {
            holder.recommendGroup.visibility = View.GONE
            holder.bullishGroup.visibility = View.GONE
            holder.bearishGroup.visibility = View.GONE
        } else {
            holder.recommendGroup.visibility = View.VISIBLE
            holder.bullishGroup.visibility = View.VISIBLE
            holder.bearishGroup.visibility = View.VISIBLE
            holder.recommendIcon.visibility = View.VISIBLE
            holder.bullishIcon.visibility = View.VISIBLE
            holder.bearishIcon.visibility = View.VISIBLE
            holder.recommendCount.visibility = View.VISIBLE
            holder.bearishCount.visibility = View.VISIBLE
            holder.bullishCount.visibility = View.VISIBLE
            // Selection and enabled flags are reset first so a recycled row does not keep the
            // previous item's vote state.
            holder.recommendIcon.isSelected = false
            holder.bullishIcon.isSelected = false
            holder.bearishIcon.isSelected = false
            holder.recommendGroup.isEnabled = true
            holder.bullishGroup.isEnabled = true
            holder.bearishGroup.isEnabled = true

            // Voting is only possible for news from the last month
            val postDate = Calendar.getInstance().apply { timeInMillis = news.getLongExtra("date_time", 0) }
            val cutoffDate = Calendar.getInstance().apply { add(Calendar.MONTH, -1) }
            val diff = postDate.timeInMillis - cutoffDate.timeInMillis
            
            // Integer division truncates toward zero, so voting stays enabled only when the post
            // is at least one whole day newer than the cutoff. With cutoff now minus one month, a
            // post 10 days old in a 30-day month gives 20 days and is enabled, a post 29.5 days
            // old gives 0 and is disabled, and a zero timestamp is far before the cutoff.
            if (diff / (24 * 60 * 60 * 1000) <= 0) {
                holder.recommendIcon.isEnabled = false
                holder.bearishIcon.isEnabled = false
                holder.bullishIcon.isEnabled = false
                holder.recommendIcon.setOnClickListener(null)
                holder.recommendCount.setOnClickListener(null)
                holder.bearishIcon.setOnClickListener(null)
                holder.bearishGroup.setOnClickListener(null)
                holder.bullishIcon.setOnClickListener(null)
                holder.bullishGroup.setOnClickListener(null)
                holder.bearishCount.setOnClickListener(null)
                holder.bullishCount.setOnClickListener(null)
                // Old items show only the server counts, without adding the user's own stored
                // vote.
                holder.recommendCount.text = serverCountText(news, "recommend_count")
                holder.bearishCount.text = serverCountText(news, "bearish_count")
                holder.bullishCount.text = serverCountText(news, "bullish_count")
            } else {
                holder.recommendIcon.isEnabled = true
                holder.recommendCount.isEnabled = true
                holder.bearishIcon.isEnabled = true
                holder.bearishCount.isEnabled = true
                holder.bullishIcon.isEnabled = true
                holder.bullishCount.isEnabled = true

                // Priority 1 means the user voted bullish and 2 bearish; any other value counts as
                // no market vote. The recommend flag is separate, so one item can be both
                // recommended and bullish.
                val vote = findVote(id)
                var selfRec = 0
                var selfBulls = 0
                var selfBears = 0
                
                vote?.let {
                    holder.recommendIcon.isSelected = it.isFlagged
                    selfRec = if (it.isFlagged) 1 else 0
                    
                    if (it.priority == 1) {
                        selfBulls = 1
                        holder.bullishIcon.isSelected = true
                        holder.bearishIcon.isSelected = false
                    } else if (it.priority == 2) {
                        selfBears = 1
                        holder.bullishIcon.isSelected = false
                        holder.bearishIcon.isSelected = true
                    } else {
                        holder.bullishIcon.isSelected = false
                        holder.bearishIcon.isSelected = false
                    }
                }

                val recListener = View.OnClickListener { handleRecommendClick(holder, news, it) }
                holder.recommendCount.setOnClickListener(recListener)
                holder.recommendIcon.setOnClickListener(recListener)

                val bearListener = View.OnClickListener { handleBearishClick(holder, news, it) }
                holder.bearishIcon.setOnClickListener(bearListener)
                holder.bearishCount.setOnClickListener(bearListener)

                val bullListener = View.OnClickListener { handleBullishClick(holder, news, it) }
                holder.bullishIcon.setOnClickListener(bullListener)
                holder.bullishCount.setOnClickListener(bullListener)

                // A missing count is read as "0". The user's own vote is added on top, so a server
                // count of 41 with the user's stored recommendation shows 42.
                val serverRec = (news.getStringExtra("recommend_count") ?: "0").toInt()
                val finalRecCount = serverRec + selfRec
                
                val serverBear = (news.getStringExtra("bearish_count") ?: "0").toInt()
                val finalBearCount = serverBear + selfBears
                
                val serverBull = (news.getStringExtra("bullish_count") ?: "0").toInt()
                val finalBullCount = serverBull + selfBulls

                // Counts under 1000 show as plain digits; 1000 and above go through
                // AppUtils.formatAmount.
                holder.recommendCount.text = if (finalRecCount < 1000) finalRecCount.toString() else AppUtils.formatAmount(finalRecCount.toDouble())
                holder.bearishCount.text = if (finalBearCount < 1000) finalBearCount.toString() else AppUtils.formatAmount(finalBearCount.toDouble())
                holder.bullishCount.text = if (finalBullCount < 1000) finalBullCount.toString() else AppUtils.formatAmount(finalBullCount.toDouble())
            }
            
            holder.voteStatusView?.text = "Vote Status(Server): Rec=${news.getStringExtra("recommend_count")}, Bull=${news.getStringExtra("bullish_count")}, Bear=${news.getStringExtra("bearish_count")}"
        }
        
        holder.itemView.bindTranslateView(news)
    }

    private fun handleRecommendClick(holder: NewsViewHolder, news: News, v: View) {
        // Disabling the tapped control blocks repeat taps until the rebind from notifyItemChanged
        // sets it enabled again.
        holder.recommendIcon.isEnabled = false
        holder.recommendCount.isEnabled = false
        // The callback runs inside the Realm transaction, so the rebind is posted to the view to
        // run on a later main-thread pass, after the transaction has finished, and findVote then
        // sees the new vote.
        toggleRecommend(news) { vote ->
            holder.itemView.post {
                notifyItemChanged(holder.adapterPosition)
                listener?.onRecommend(news, vote)
            }
        }
    }

    private fun handleBearishClick(holder: NewsViewHolder, news: News, v: View) {
        holder.bearishIcon.isEnabled = false
        holder.bearishCount.isEnabled = false
        toggleBearish(news) { vote ->
            holder.itemView.post {
                notifyItemChanged(holder.adapterPosition)
                listener?.onBearish(news, vote)
            }
        }
    }

    private fun handleBullishClick(holder: NewsViewHolder, news: News, v: View) {
        holder.bullishIcon.isEnabled = false
        holder.bullishCount.isEnabled = false
        toggleBullish(news) { vote ->
            holder.itemView.post {
                notifyItemChanged(holder.adapterPosition)
                listener?.onBullish(news, vote)
            }
        }
    }

    /**
     * The stored vote is copied out of Realm so it can still be read after the instance is closed
     * at the end of use; null means the user has not voted on this item.
     */
    private fun findVote(newsId: String): NewsItem? {
        return Realm.getDefaultInstance().use { instance ->
            instance.where(NewsItem::class.java)
                .equalTo("newsID", newsId)
                .findFirst()
                ?.let { instance.copyFromRealm(it) }
        }
    }

    /**
     * Used for items too old to vote on; unlike the live path it adds no user vote, and it falls
     * back to 0 when the extra is missing or not a number.
     */
    private fun serverCountText(news: News, key: String) =
        (news.getStringExtra(key)?.toIntOrNull() ?: 0).let { if (it < 1000) it.toString() else AppUtils.formatAmount(it.toDouble()) }

    /**
     * A first tap creates the stored vote already recommended and reports "rec,1"; later taps flip
     * the flag, reporting "rec,-1" when turning it off and "rec,1" when turning it back on.
     */
    private fun toggleRecommend(news: News, callback: ((String) -> Unit)?) {
        Realm.getDefaultInstance().use { it.executeTransaction { realm ->
            val newsId = news.getStringExtra("news_id")!!
            var vote = realm.where(NewsItem::class.java).equalTo("newsID", newsId).findFirst()
            var status = "rec,1"
            if (vote == null) {
                // The stored vote is keyed by news_id, and the item's timestamp is copied into
                // releaseDate when it is created.
                vote = realm.createObject(NewsItem::class.java, newsId)
                vote.releaseDate = Date(news.getLongExtra("date_time", 0))
                vote.isFlagged = true
            } else {
                if (vote.isFlagged) status = "rec,-1"
                vote.isFlagged = !vote.isFlagged
            }
            realm.copyToRealmOrUpdate(vote)
            callback?.invoke(status)
        } }
    }

    private fun toggleBearish(news: News, callback: ((String) -> Unit)?) {
        Realm.getDefaultInstance().use { it.executeTransaction { realm ->
            val newsId = news.getStringExtra("news_id")!!
            var vote = realm.where(NewsItem::class.java).equalTo("newsID", newsId).findFirst()
            if (vote == null) {
                vote = realm.createObject(NewsItem::class.java, newsId)
                vote.releaseDate = Date(news.getLongExtra("date_time", 0))
            }

            var status = ""
            // Switching from bullish to bearish reports both changes joined by an underscore. From
            // priority 1 the result is "bull,-1_bear,1" and priority 2; from 2 it is "bear,-1" and
            // priority 0; from 0 it is "bear,1" and priority 2.
            if (vote.priority == 1) status += "bull,-1" + "_"

            if (vote.priority != 2) {
                status += "bear,1"
                vote.priority = 2
            } else {
                status += "bear,-1"
                vote.priority = 0
            }
            realm.copyToRealmOrUpdate(vote)
            callback?.invoke(status)
        } }
    }

    private fun toggleBullish(news: News, callback: ((String) -> Unit)?) {
        Realm.getDefaultInstance().use { it.executeTransaction { realm ->
            val newsId = news.getStringExtra("news_id")!!
            var vote = realm.where(NewsItem::class.java).equalTo("newsID", newsId).findFirst()
            if (vote == null) {
                vote = realm.createObject(NewsItem::class.java, newsId)
                vote.releaseDate = Date(news.getLongExtra("date_time", 0))
            }

            var status = ""
            // Mirror of toggleBearish: from priority 2 the result is "bear,-1_bull,1" and priority
            // 1; from 1 it is "bull,-1" and priority 0; from 0 it is "bull,1" and priority 1.
            if (vote.priority == 2) status += "bear,-1" + "_"

            if (vote.priority != 1) {
                status += "bull,1"
                vote.priority = 1
            } else {
                status += "bull,-1"
                vote.priority = 0
            }
            realm.copyToRealmOrUpdate(vote)
            callback?.invoke(status)
        } }
    }

    /**
     * Fills the same list object held in newsList rather than swapping in a new one, then redraws
     * every row.
     */
    fun replaceData(newData: List<News>) {
        newsList.clear()
        newsList.addAll(newData)
        notifyDataSetChanged()
    }

    /**
     * Looks up all child views once per inflated row so each bind can reuse them.
     */
    class NewsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val cardView: CardView = view.findViewById(R.id.layout_headline_photo)
        val photo: ImageView = view.findViewById(R.id.image_view_headline_photo)
        val thumbnailOverlay: View = view.findViewById(R.id.view_headline_thumbnail_overlay)
        val sourceText: TextView = view.findViewById(R.id.text_view_headline_source)
        val top50Icon: View = view.findViewById(R.id.image_view_top50)
        val titleText: TextView = view.findViewById(R.id.text_view_title)
        val unreadIcon: ImageView = view.findViewById(R.id.image_view_news_unread)
        val videoIcon: ImageView = view.findViewById(R.id.image_view_news_video)
        val timeText: TextView = view.findViewById(R.id.text_view_time)
        private val timeGroup: Group = view.findViewById(R.id.group_time)
        private val votingGroup: Group = view.findViewById(R.id.group_voting)
        val recommendGroup: Group = view.findViewById(R.id.group_recommend)
        val recommendIcon: ImageView = view.findViewById(R.id.image_view_recommend_count)
        val recommendCount: TextView = view.findViewById(R.id.text_view_recommend_count)
        val bullishGroup: Group = view.findViewById(R.id.group_bullish)
        val bullishIcon: ImageView = view.findViewById(R.id.image_view_bullish_count)
        val bullishCount: TextView = view.findViewById(R.id.text_view_bullish_count)
        val bearishGroup: Group = view.findViewById(R.id.group_bearish)
        val bearishIcon: ImageView = view.findViewById(R.id.image_view_bearish_count)
        val bearishCount: TextView = view.findViewById(R.id.text_view_bearish_count)
        var voteStatusView: TextView? = null
            private set
    }
}
