package com.miriria.jlivedata

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.arch.core.executor.ArchTaskExecutor

/**
 * @Description:     对livedata的使用
 */
open class JLiveData<T> {
    /**
     * START_VERSION is below any version reached by setting a value, so a fresh wrapper counts as
     * not yet notified.
     */
    companion object {
        internal const val START_VERSION = -1
        private fun assertMainThread(methodName: String) {
            if (!ArchTaskExecutor.getInstance().isMainThread) {
                throw IllegalStateException(
                    "Cannot invoke $methodName on a background"
                        + " thread"
                )
            }
        }
    }

    /**
     * Insertion-ordered, so observers are notified in the order they were added.
     */
    private val mObservers =
        LinkedHashMap<Observer<in T>, JObserverWrapper>()

    // how many observers are in active state
    private var mActiveCount = 0
    private var version = START_VERSION
    private var mChangingActiveState = false
    private val dataLock = Any()
    /**
     * Sentinel distinguishing "never set" from a null value.
     */
    private val NOT_SET = Any()
    private var data: Any? = NOT_SET
    private var mPendingData: Any? = NOT_SET
    private var mDispatchInvalidated = false
    private var mDispatchingValue = false

    /**
     * Takes the pending value under the lock and resets it, so a later postValue schedules a new
     * runnable; the set itself runs on the main thread.
     */
    private val postValueRunnable = Runnable {
        val newValue: Any? = synchronized(dataLock) {
            val pendingData = mPendingData
            mPendingData = NOT_SET
            pendingData
        }
        value = newValue as T?
    }

    /**
     * default constructor
     */
    internal constructor()

    /**
     * Creates a LiveData with the given initial value.
     *
     * @param data initial value
     */
    internal constructor(data: T) {
        this.data = data
        // The initial value counts as set once, so a sticky observer receives it.
        this.version = START_VERSION + 1
    }

    /**
     * Adds the given observer to the observers list within the lifecycle.
     *
     * Only values set after this call are delivered to the observer.
     *
     * @param  owner The LifecycleOwner which controls the observer
     * @param  observer The observer that will receive the events
     */
    fun observe(owner: LifecycleOwner, observer: Observer<T>) {
        observe(owner, observer, isForever = false)
    }

    /**
     * Adds the given observer to the observers list within the lifecycle.
     *
     * The observer also receives the value that was set before this call.
     *
     * @param  owner The LifecycleOwner which controls the observer
     * @param  observer The observer that will receive the events
     */
    fun observeSticky(owner: LifecycleOwner, observer: Observer<T>) {
        observe(owner, observer, isForever = false, isSticky = true)
    }

    /**
     * Adds the given observer to the observers list within the lifecycle.
     *
     * @param  owner 生命周期
     * @param  observer 数据监听者
     * @param  isForever 是否影响生命周期
     * @param  isSticky 是否是粘性的,false 不会收到历史的值，仅当前生命周期有效。
     */
    fun observe(owner: LifecycleOwner, observer: Observer<T>, isForever: Boolean, isSticky: Boolean = false) {
        assertMainThread("JLiveData::observe(" + owner.javaClass.simpleName + ")")
        // 无需监听处在 destroy 状态的 lifecycle
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) {
            return
        }
        // 设置是否影响生命周期的监听
        val wrapper = (if (isForever) JLifecycleBoundObserver(owner, observer, Lifecycle.State.CREATED) else JLifecycleBoundObserver(owner, observer)).apply {
            // 不是粘性的，则直接查看版本
            if (!isSticky) {
                // Copying the current version makes considerNotify skip the value already held, so
                // only later sets are delivered; sticky wrappers keep START_VERSION and receive
                // it.
                this.version = this@JLiveData.version
            }
        }
        val existing = mObservers[observer]
        // 此处的存在表明已经添加过 observer
        if (existing != null && !existing.isAttachedTo(owner)) {
            throw IllegalArgumentException("Cannot add the same observer with different lifecycles")
        }
        if (existing != null) {
            return
        }
        mObservers[observer] = wrapper
        owner.lifecycle.addObserver(wrapper)
    }

    /**
     * Removes the given observer from the observers list.
     *
     * @param observer The Observer to receive events.
     */
    fun removeObserver(observer: Observer<T>) {
        val removed = mObservers.remove(observer) ?: return
        removed.detachObserver()
        // Deactivating after removal keeps mActiveCount correct and may trigger onInactive.
        removed.activeStateChanged(false)
    }

    /**
     * Posts a task to a main thread to set the given value. So if you have a following code
     * executed in the main thread:
     * <pre class="prettyprint">
     * liveData.postValue("a");
     * liveData.setValue("b");
    </pre> *
     * The value "b" would be set at first and later the main thread would override
     * the value with "a".
     *
     *
     * If you called this method multiple times before a main thread executed a posted task, only
     * the last value would be dispatched.
     *
     * @param data The new value
     */
    fun postValue(data: T) {
        val postTask: Boolean
        synchronized(dataLock) {
            // Only the first post in a batch schedules the runnable; later posts just overwrite
            // mPendingData, so the last value wins.
            postTask = (mPendingData == NOT_SET).also { mPendingData = data }
        }
        if (!postTask) {
            return
        }
        Handler(Looper.getMainLooper()).post(postValueRunnable)
    }

    /**
     * Sets the value. If there are active observers, the value will be dispatched to them.
     *
     *
     * This method must be called from the main thread. If you need set a value from a background
     * thread, you can use [.postValue]
     *
     * @param value The new value
     */
    var value: T?
        get() {
            // Reads of a never-set value return null, which can't be told apart from a stored
            // null.
            if (data == NOT_SET) {
                return null
            }
            return data as T
        }
        /**
         * Sets the value. If there are active observers, the value will be dispatched to them.
         *
         *
         * This method must be called from the main thread. If you need set a value from a background
         * thread, you can use [.postValue]
         *
         * @param value The new value
         */
        set(value: T?) {
            assertMainThread("JLiveData::setValue(" + value + ")")
            // Each set bumps the version so every active observer sees it once, even when the
            // value is unchanged.
            version++
            data = value
            dispatchingValue(null)
        }

    private fun considerNotify(observer: JObserverWrapper) {
        if (!observer.active) {
            return
        }
        // 请注意，在向观察者通知更改之前，观察者的活动状态和版本被检查了两次。这样我们就可以在通知期间改变数据。
        if (!observer.shouldBeActive()) {
            observer.activeStateChanged(false)
            return
        }
        // Prevents delivering the same version twice, e.g. on re-activation without a new set.
        if (observer.version >= version) {
            return
        }
        observer.version = version
        observer.observer.onChanged(data as T)
    }

    // 调度数据的更新 initiator 表示最新的领导者
    private fun dispatchingValue(initiator: JObserverWrapper?) {
        // A set from inside onChanged only flags re-entry; the outer loop restarts the pass so
        // observers see the newest value.
        if (mDispatchingValue) {
            mDispatchInvalidated = true
            return
        }
        mDispatchingValue = true
        do {
            mDispatchInvalidated = false
            if (initiator != null) {
                considerNotify(initiator)
            } else {
                // A copy, so an observer may add or remove observers from inside onChanged; one
                // removed meanwhile is inactive and skipped.
                val iterator = mObservers.values.toList().iterator()
                while (iterator.hasNext()) {
                    considerNotify(iterator.next())
                    // Stops the current pass early; the do-while then restarts from the first
                    // observer.
                    if (mDispatchInvalidated) {
                        break
                    }
                }
            }
        } while (mDispatchInvalidated)
        mDispatchingValue = false
    }

    private abstract inner class JObserverWrapper internal constructor(val observer: Observer<T>) {
        var version : Int = START_VERSION
        var active = false

        open fun shouldBeActive(): Boolean {
            return false
        }

        open fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return false
        }

        open fun detachObserver() {}

        /**
         * 活动状态改变
         */
        fun activeStateChanged(newActive: Boolean) {
            if (active == newActive) {
                return
            }
            // 把状态相同的对象直接拦截掉 例draw onresume onresume onstop  const(draw)-> draw, const(onresume) -> onresume,onresume,const(onstop)->onstop
            active = newActive
            // Counter changes before dispatch, so onActive runs before the newly active observer
            // gets its value.
            changeActiveCounter(if (active) 1 else -1)
            if (active) {
                dispatchingValue(this)
            }
        }
    }

    @SuppressLint("RestrictedApi")
    private inner class JLifecycleBoundObserver internal constructor(
        val owner: LifecycleOwner,
        observer: Observer<T>,
        val affectLifecycleState : Lifecycle.State  = Lifecycle.State.STARTED
    ) : JObserverWrapper(observer), LifecycleEventObserver {

        override fun shouldBeActive(): Boolean {
            return owner.lifecycle.currentState.isAtLeast(affectLifecycleState)
        }

        override fun isAttachedTo(owner: LifecycleOwner): Boolean {
            return this.owner == owner
        }

        override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
            // 当前生命周期
            val currentState = owner.lifecycle.currentState
            // 如果销毁，移除监听 ，创建时也会收到事件的回调
            if (currentState == Lifecycle.State.DESTROYED) {
                // Destroyed owners are removed automatically; no manual removeObserver is needed.
                removeObserver(observer)
                return
            }
            var prevState: Lifecycle.State? = null
            var state: Lifecycle.State = currentState
            // Re-checks until the owner's state stops moving, since a callback can itself change
            // the lifecycle.
            while (prevState != state) {
                activeStateChanged(shouldBeActive())
                prevState = state
                state = owner.lifecycle.currentState
            }
        }

        override fun detachObserver() {
            owner.lifecycle.removeObserver(this)
        }
    }

    /**
     * 改变活跃的数量
     * change 要改变的数量
     */
    private fun changeActiveCounter(change: Int) {
        var previousActiveCount = mActiveCount
        // 统计活跃的总数量
        mActiveCount += change
        // Nested changes from onActive/onInactive only adjust the count; the outer loop picks up
        // the new total.
        if (mChangingActiveState) {
            return
        }
        mChangingActiveState = true
        try {
            // previousActiveCount != mActiveCount 当活跃数量改变时
            do {
                // 把当前活跃数量与变化前的活跃数量进行比较
                val previousActiveState = previousActiveCount > 0
                val currentActiveState = mActiveCount > 0
                // Callbacks fire only when the count crosses zero, not on every change.
                if (previousActiveState == currentActiveState) {
                    // 状态一直保持一致的情况下,也就是 大于0 还是 0 的统计
                    break
                }
                previousActiveCount = mActiveCount
                // 回调中可能再次改变活跃数量，循环直到数量不再变化
                if (previousActiveState == false && currentActiveState) {
                    onActive()
                } else if (previousActiveState && currentActiveState == false) {
                    onInactive()
                }
            } while (previousActiveCount != mActiveCount)
        } finally {
            mChangingActiveState = false
        }
    }

    /**
     * Returns true if this LiveData has observers.
     *
     * @return true if this LiveData has observers
     */
    fun hasObservers(): Boolean {
        // Counts observers whether active or not.
        return mObservers.size > 0
    }

    /**
     * Returns true if this JLiveData has active observers.
     *
     * @return true if JLiveData has active observers
     */
    fun hasActiveObservers(): Boolean {
        return mActiveCount > 0
    }

    /**
     * A callback for Livedata's when the livedata is activated
     */
    open fun onActive() {}

    /**
     * A callback for JLiveData objects when the livedata is deactivated.
     *
     *
     * This is called when livedata does not have any more active observers. If
     * JLiveData becomes active again, [.onActive] will be called.
     */
    open fun onInactive() {}
}
