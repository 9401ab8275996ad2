/*
 * A FrameLayout that shows one content view at a time and keeps a back stack. forwardTo saves the
 * current view as a Node on the backstack and swaps in the new view. backToLast pops the newest
 * Node and recreates its view. Each change notifies the weakly held transition listeners with a
 * start and an end call, with the onContentViewChanged callback in between. The current Node, the
 * super state and the backstack are saved together in one Bundle and restored in that order. A
 * spinner is shown until content arrives.
 */
package de.brilaro.view_navigation

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar

import de.brilaro.view_navigation.detail.ViewBackstackImpl
import de.brilaro.view_navigation.detail.ViewBackstackImpl.Node

import java.lang.ref.WeakReference

open class NavigableFrame @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), INavigation {
    /**
     * The spinner is never kept as currentView, because forwardTo skips it.
     */
    private val mLoadingProgress: ProgressBar = ProgressBar(context)
    /**
     * This is null while only the spinner or nothing is shown. Setting it directly bypasses the
     * backstack and the listeners.
     */
    var currentView: View? = null
    var onContentViewChanged: OnContentViewChanged? = null
    val backstack = ViewBackstackImpl()
    /**
     * Listeners are held weakly, so registering one does not keep it alive. Cleared entries are
     * skipped by the get()?. calls and pruned on add or remove. Every access synchronizes on this
     * list.
     */
    private val navigationTransitionListener: MutableList<WeakReference<INavigation.INavigationTransitionListener>> =
        mutableListOf()

    init {
        // A new frame has no children yet, so the spinner is added through forwardTo. Since
        // currentView is null, nothing is pushed onto the backstack.
        if (childCount == 0) {
            mLoadingProgress.isIndeterminate = true
            val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.CENTER
            forwardTo(mLoadingProgress, params)
        }
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The spinner from init gives way to a child declared in the layout. Exactly one child is
        // taken as the content unless it is the spinner; more than one declared child throws.
        if (childCount > 1) {
            removeView(mLoadingProgress)
        }
        // For example, the spinner plus one declared child makes 2 children; the spinner is
        // removed, leaving 1, which becomes currentView.
        if (childCount == 1) {
            val child = getChildAt(0)
            if (child != mLoadingProgress) {
                currentView = child
            } else {
                // Only the spinner remains, so no content is declared.
                currentView = null
            }
        } else if (childCount > 1) {
            throw RuntimeException("NavigableFrame cannot have more than one child")
        }
    }

    open fun currentView(): View? {
        return currentView
    }

    override fun backstack(): IViewBackstack {
        return backstack
    }

    /**
     * The order matters here. The new view learns its navigation before it is attached. The old
     * view is pushed onto the backstack before listeners hear of the start. The content is
     * swapped, and then the callback and the end notification follow. Passing null pushes the old
     * view and leaves the frame empty with currentView null.
     */
    fun forwardTo(view: View?, params: ViewGroup.LayoutParams?) {
        if (view != null && view is INavigatingContent) {
            view.setNavigation(this)
        }
        val oldView = currentView
        if (oldView != null) {
            // Android saves a view's hierarchy state only when the view has an id and saving is
            // enabled, so both are set before the Node is built.
            if (oldView.id == View.NO_ID) {
                oldView.id = generateViewId()
            }
            oldView.isSaveEnabled = true
            val node = Node(oldView)
            backstack.nodes().add(node)
        }


        val fromView = currentView
        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onStartTransition(fromView, view, false, true)
            }
        }
        // This also drops the spinner. The addView that follows triggers the layout pass, which
        // removeAllViewsInLayout does not request.
        removeAllViewsInLayout()
        // The spinner from init is not content, so currentView stays null.
        if (view != mLoadingProgress) {
            currentView = view
        }
        if (view != null) {
            if (view.id == View.NO_ID) {
                view.id = generateViewId()
            }
            if (params != null) {
                addView(view, params)
            } else {
                addView(view, generateDefaultLayoutParams())
            }
        }
        onContentViewChanged?.onContentViewChanged(view)

        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onEndTransition(fromView, view, false, true)
            }
        }
    }

    override fun forwardTo(view: View?) {
        forwardTo(view, null)
    }

    /**
     * When the stack is empty, listeners see a start and an end toward null with the third
     * argument true, nothing changes, and false is returned.
     */
    override fun backToLast(): Boolean {
        if (backstack.nodes().isEmpty()) {
            synchronized(navigationTransitionListener) {
                navigationTransitionListener.forEach {
                    it.get()?.onStartTransition(currentView, null, true, true)
                }
                navigationTransitionListener.forEach {
                    it.get()?.onEndTransition(currentView, null, true, true)
                }
            }
            return false
        }

        // The last element is the most recent push, so the stack is last in, first out.
        val node = backstack.nodes().removeAt(backstack.nodes().size - 1) as Node
        val oldView:View? = currentView
        val newView = node.recreateView(context)
        if (newView != null && newView is INavigatingContent) {
            newView.setNavigation(this)
        }

            synchronized(navigationTransitionListener) {
                navigationTransitionListener.forEach {
                    it.get()?.onStartTransition(oldView, newView, true, true)
                }
            }


        val current = currentView
        if (current != null) {
            removeView(current)
        }
        currentView = newView
        addView(newView, generateDefaultLayoutParams())
        onContentViewChanged?.onContentViewChanged(currentView)

        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onEndTransition(oldView, newView, true, true)
            }
        }
        return true
    }


    /**
     * Only this frame's own Bundle is stored, under its id, and children are not dispatched to. A
     * frame with id 0 or with saving disabled stores nothing.
     */
    override fun dispatchSaveInstanceState(container: SparseArray<Parcelable>?) {
        if (id != 0 && isSaveEnabled) {
            container!!.put(id, onSaveInstanceState())
        }
    }

    override fun dispatchRestoreInstanceState(container: SparseArray<Parcelable>?) {
        if (id != 0) {
            onRestoreInstanceState(container!![id])
        }
    }

    /**
     * The keys "current", "super" and "backstack" must match those read in onRestoreInstanceState.
     */
    override fun onSaveInstanceState(): Parcelable? {
        val parcel = Bundle()
        val currentView = currentView
        if (currentView != null) {
            parcel.putParcelable("current", Node(currentView))
        }

        parcel.putParcelable("super", super.onSaveInstanceState())
        parcel.putBundle("backstack", backstack.saveState())

        return parcel
    }

    override fun onRestoreInstanceState(state: Parcelable?) {
        //clean current but we assume it will recycled now
        val current = currentView
        if (current != null) {
            removeView(current)
            currentView = null
        }

        // Any state that is not a Bundle throws a ClassCastException here.
        val parcel = state as Bundle
        super.onRestoreInstanceState(parcel.getParcelable("super"))
        backstack.restoreState(parcel.getBundle("backstack"))

        // No node was saved while no content was set (only the spinner shown); then none is added.
        val node = parcel.getParcelable<Node>("current")
        currentView = node?.recreateView(context)
        // told of its navigation before it is attached, as in forwardTo and backToLast: attached
        // first (a frame restored while shown), a view sets itself up as if shown without one
        if (currentView is INavigatingContent) {
            (currentView as INavigatingContent).setNavigation(this)
        }
        if (currentView != null) {
            // The spinner is removed only when a view was recreated.
            removeView(mLoadingProgress)
            addView(currentView, generateDefaultLayoutParams())
        }
        // Restoring reports a transition from the discarded view (null if none) to the recreated
        // view, with both flags false.
        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onStartTransition(current, currentView, false, false)
            }
        }

        onContentViewChanged?.onContentViewChanged(currentView)

        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onEndTransition(current, currentView, false, false)
            }
        }
    }

    /**
     * Every child added without explicit params is centred.
     */
    override fun generateDefaultLayoutParams(): LayoutParams {
        val lp = super.generateDefaultLayoutParams()
        lp.gravity = Gravity.CENTER
        return lp
    }

    fun interface OnContentViewChanged {
        fun onContentViewChanged(view: View?)
    }

    /**
     * An entry whose referent is already registered is removed first, so adding the same listener
     * twice leaves one entry.
     */
    override fun addNavigationTransitionListener(listener: WeakReference<INavigation.INavigationTransitionListener>) {
        synchronized(navigationTransitionListener) {
            val l = listener.get()
            if (l != null) {
                removeNavigationTransitionListener(l)
            }
            navigationTransitionListener += listener
            // drop cleared references, otherwise the list keeps growing

            cleanNavigationTransitionListener()
        }
    }

    /**
     * Entries are matched by equality of their referent. Filtering first copies the matches, so
     * the list is not changed while it is being iterated.
     */
    open fun removeNavigationTransitionListener(listener: INavigation.INavigationTransitionListener) {
        synchronized(navigationTransitionListener) {
            cleanNavigationTransitionListener()
            navigationTransitionListener.filter {
                it.get() == listener
            }.forEach {
                navigationTransitionListener -= it
            }
        }
    }

    /**
     * The caller must hold the list's lock.
     */
    private fun cleanNavigationTransitionListener() {
        navigationTransitionListener.filter {
            it.get() == null
        }.forEach {
            navigationTransitionListener -= it
        }
    }

    /**
     * The live list is handed over, and it is guarded only for the duration of the call.
     */
    open fun withNavigationTransitionListeners(listener: INavigation.WithNavigationTransitionListeners) {
        synchronized(navigationTransitionListener) {
            listener.with(navigationTransitionListener)
        }
    }

    /**
     * Detaching reports a change from the current view to null with both flags false. currentView
     * and the backstack stay as they are.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        synchronized(navigationTransitionListener) {
            navigationTransitionListener.forEach {
                it.get()?.onStartTransition(currentView, null, false, false)
            }
            navigationTransitionListener.forEach {
                it.get()?.onEndTransition(currentView, null, false, false)
            }
        }
    }

    companion object {
        /**
         * Convenience function to locate the nearest navigation from the given view which
         * itself or maybe its (indirect) parents are NavigationViews.
         */
        @JvmStatic
        fun findNavigation(view: View?): INavigation? {
            // The search returns the view itself if it is a navigation. Otherwise it recurses up
            // through its parents and gives null once a parent is not a View.
            if (view == null) return null
            if (view is INavigation) return view
            val parent = view.parent
            if (parent is View) return findNavigation(parent)
            return null
        }
    }

}
