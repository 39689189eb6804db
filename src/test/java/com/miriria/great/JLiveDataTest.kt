/*
 * Uses MainBottomTabVM's onTurnPageEvent to pin down JLiveData's delivery rules. observe hears
 * only values set after it is added, while observeSticky also gets the current value at once. A
 * destroyed owner drops its observers, and setting the value from another thread throws. Observers
 * are called in the order they were added, and one may remove itself while it is being notified.
 */
package com.miriria.great

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.Observer
import com.miriria.great.framework.page.MainPageNameEnum
import com.miriria.great.framework.state.MainBottomTabVM
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules of JLiveData that the bottom tab events rest on, on the app's own MainBottomTabVM. */
@RunWith(RobolectricTestRunner::class)
class JLiveDataTest {

    /**
     * A lifecycle owner that the tests move between states by setting registry.currentState
     * directly.
     */
    private class Owner : LifecycleOwner {
        val registry = LifecycleRegistry(this)
        override fun getLifecycle(): Lifecycle = registry
    }

    @Test
    fun plainGetsLaterValuesStickyTheLastOneDestroyedOwnerRemovedOffMainThrows() {
        val event = MainBottomTabVM().onTurnPageEvent
        event.value = MainPageNameEnum.PAGE_MESSAGE
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val plain = mutableListOf<MainPageNameEnum>()
        val sticky = mutableListOf<MainPageNameEnum>()
        event.observe(owner) { plain += it }
        event.observeSticky(owner) { sticky += it }
        assertEquals(listOf<MainPageNameEnum>(), plain)
        // PAGE_MESSAGE was set before either observer was added: only the sticky one receives it.
        assertEquals(listOf(MainPageNameEnum.PAGE_MESSAGE), sticky)

        event.value = MainPageNameEnum.PAGE_MY
        assertEquals(listOf(MainPageNameEnum.PAGE_MY), plain)
        assertEquals(listOf(MainPageNameEnum.PAGE_MESSAGE, MainPageNameEnum.PAGE_MY), sticky)

        // Destroying the owner removes both observers, so PAGE_FEED reaches neither list.
        owner.registry.currentState = Lifecycle.State.DESTROYED
        assertFalse(event.hasObservers())
        event.value = MainPageNameEnum.PAGE_FEED
        assertEquals(1, plain.size)

        var thrown: Throwable? = null
        // Setting from another thread throws IllegalStateException there; it is caught inside the
        // thread, and the value stays PAGE_FEED.
        Thread { thrown = runCatching { event.value = MainPageNameEnum.PAGE_MY }.exceptionOrNull() }
            .apply { start(); join() }
        assertTrue(thrown is IllegalStateException)
        assertEquals(MainPageNameEnum.PAGE_FEED, event.value)
    }

    @Test
    fun stickyGetsTheInitialValueAndAnObserverMayLeaveWhileNotified() {
        val event = MainBottomTabVM().onTurnPageEvent
        val owner = Owner().apply { registry.currentState = Lifecycle.State.RESUMED }
        val seen = mutableListOf<String>()
        event.observeSticky(owner) { seen += "sticky $it" }
        // Nothing has been set yet, and still the sticky observer gets the initial value,
        // PAGE_FEED.
        assertEquals(listOf("sticky page_feed"), seen)

        lateinit var once: Observer<MainPageNameEnum>
        once = Observer { seen += "once $it"; event.removeObserver(once) }
        event.observe(owner, once)
        event.observe(owner) { seen += "plain $it" }
        event.value = MainPageNameEnum.PAGE_MY
        event.value = MainPageNameEnum.PAGE_MESSAGE
        // once removes itself while page_my is being sent; the plain observer added after it still
        // gets page_my, and page_message reaches only sticky and plain.
        assertEquals(listOf("sticky page_feed", "sticky page_my", "once page_my", "plain page_my",
            "sticky page_message", "plain page_message"), seen)
    }
}
