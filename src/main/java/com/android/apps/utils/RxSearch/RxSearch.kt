/*
 * Turns a SearchView's text events into one stream of query strings. Typed text is held until 300
 * ms pass with no further change, while submitted text is passed on at once.
 */
package com.android.apps.utils.RxSearch

import androidx.appcompat.widget.SearchView
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

object RxSearch {
    /**
     * The query text of the SearchView once typing pauses, and when it is submitted.
     */
    fun fromSearchView(searchView: SearchView?): Observable<String> {
        val subject = PublishSubject.create<String>()
        val typed = PublishSubject.create<String>()
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                subject.onNext(query)
                searchView.clearFocus()
                return true
            }

            override fun onQueryTextChange(newText: String): Boolean {
                typed.onNext(newText)
                return true
            }
        })
        // With a null searchView no listener is set, so the merged stream never emits.
        return Observable.merge(typed.debounce(300, TimeUnit.MILLISECONDS), subject)
    }
}
