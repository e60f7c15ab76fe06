/*
 * Base fragment that keeps its context, runs cleanup when its view is destroyed, builds an options
 * menu from registered resources, stores one serializable argument in its arguments bundle and
 * creates fragment transitions. Menu resources must be registered through addMenuResources before
 * onCreateOptionsMenu runs, because that call sets pendingUpdate and later additions throw.
 * Cleanup is kept in two lists, DestroyableActions objects and plain lambdas, which onDestroyView
 * runs and clears. viewDestroyed is reset in onCreateView, so each view cycle starts with empty
 * lists. createTransition returns a ShowFragmentAction with this fragment as host and transitionId
 * as the default container.
 */
package app.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import app.badge.BadgeMenuState
import app.bindable.IconView
import java.io.Serializable

abstract class BaseFragment<Args>(
    contentLayoutId: Int = 0,
    private val transitionId: Int = 0
) : Fragment(contentLayoutId) {

    /**
     * Set in onAttach; because it is lateinit, reading it before the first attach throws.
     */
    lateinit var attachedContext: Context
    /**
     * True from onDestroyView until the next onCreateView; runOnViewDestroy checks it to run late
     * actions at once.
     */
    var viewDestroyed: Boolean = false

    protected val destroyableActions = mutableListOf<DestroyableActions>()
    private val viewDestroyActions: MutableList<() -> Unit> = mutableListOf()
    private val menuState: BadgeMenuState = BadgeMenuState()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDestroyed = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu, menuInflater: MenuInflater) {
        // Marks the menu as built, so any later addMenuResources call throws.
        menuState.pendingUpdate = true
        menuState.itemIds.forEach { itemId ->
            menuInflater.inflate(itemId, menu)
        }
        // Every registered holder must match an item in the inflated menu, or this throws. A
        // stored visibility or enabled override is applied to the new item; otherwise the item's
        // current state is stored as the override, so the next menu rebuild restores it.
        menuState.itemsById.forEach { (id, holder) ->
            val menuItem = menu.findItem(id)
                ?: throw IllegalStateException("${this::class.java.simpleName} is missing options menu item: ${resources.getResourceEntryName(id)}")

            holder.apply {
                item = menuItem
                visibleOverride?.let { override ->
                    item?.isVisible = override
                } ?: run {
                    visibleOverride = menuItem.isVisible
                }
                enabledOverride?.let { override ->
                    item?.isEnabled = override
                } ?: run {
                    enabledOverride = item?.isEnabled
                }
            }
        }
    }

    /**
     * Queues menu resources for inflation and returns the bound menuState.menuItem function; with
     * no ids it only returns that function.
     */
    fun addMenuResources(vararg itemIds: Int): (Int) -> IconView {
        itemIds.forEach { itemId ->
            if (menuState.pendingUpdate) {
                throw IllegalStateException("Cannot add menu resource after options menu has been created.")
            }
            menuState.itemIds.add(itemId)
            // Tells the framework to call onCreateOptionsMenu for this fragment.
            setHasOptionsMenu(true)
        }

        return menuState::menuItem
    }

    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        // Runs each pending update of the selected item's holder. forEach returns Unit, so any
        // registered id yields true, even with an empty list, while an unknown id or a null list
        // yields false.
        return menuState.itemsById[menuItem.itemId]?.pendingUpdates?.forEach { pendingUpdate ->
            pendingUpdate.invoke()
        }?.let {
            true
        } ?: false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
        // Destroyables run before plain actions, and both lists are cleared so the next view
        // starts empty. A destroyable that was already destroyed makes destroy throw here.
        destroyableActions.forEach { it.destroy() }
        destroyableActions.clear()
        viewDestroyActions.forEach { it.invoke() }
        viewDestroyActions.clear()
    }

    fun addDestroyable(destroyable: DestroyableActions) {
        destroyableActions.add(destroyable)
    }

    /**
     * Same as [addDestroyable].
     */
    fun addBinding(destroyable: DestroyableActions) = addDestroyable(destroyable)

    fun runOnViewDestroy(action: () -> Unit) {
        // Once the view is gone, the action runs at once instead of waiting for a destroy that has
        // already happened.
        if (viewDestroyed) {
            action.invoke()
        } else {
            viewDestroyActions.add(action)
        }
    }

    /**
     * Same as [runOnViewDestroy].
     */
    fun addDestroyAction(action: () -> Unit) = runOnViewDestroy(action)

    /**
     * Sets an argument for this fragment.
     */
    fun setArgs(args: Args?): Fragment {
        // Reuses the existing bundle so other arguments survive. args must be Serializable or
        // null, or the cast throws.
        arguments = (arguments ?: Bundle()).apply {
            putSerializable("argument", args as Serializable?)
        }
        return this
    }

    /**
     * Returns the fragment argument.
     */
    fun getArgs() : Args? {
        // The cast to Args is unchecked, so a value of another type only fails where it is used.
        return arguments?.getSerializable("argument") as Args?
    }

    /**
     * The fragment argument as a property; reading it when none was set fails where the value is
     * used.
     */
    @Suppress("UNCHECKED_CAST")
    var args: Args
        @JvmName("readArgs") get() = getArgs() as Args
        @JvmName("writeArgs") set(value) {
            setArgs(value)
        }

    /**
     * The fragment argument, or null when none was set.
     */
    val argument: Args?
        get() = getArgs()

    /**
     * The fragment argument; throws when none was set.
     */
    fun requireArgs(): Args = getArgs() ?: throw IllegalStateException("${this::class.java.simpleName} has no argument.")

    /**
     * The context the fragment was last attached to.
     */
    fun provideContext(): Context = attachedContext

    /**
     * Creates an action that shows the provided fragment in the given container.
     */
    fun createTransition(
        addToBackStack: Boolean = false,
        clearBackStack: Boolean = false,
        enterAnimId: Int = 0, exitAnimId: Int = 0,
        returnEnterAnimId: Int = 0, returnExitAnimId: Int = 0,
        replace: Boolean = false,
        containerId: Int = transitionId,
        fragmentProvider: () -> Fragment
    ): () -> Unit {
        // The action is built now but looks up the activity's fragment manager only when invoked.
        return ShowFragmentAction(
            containerId = containerId,
            fragmentProvider = fragmentProvider,
            host = this,
            clearBackStack = clearBackStack,
            addToBackStack = addToBackStack,
            enterAnim = enterAnimId,
            exitAnim = exitAnimId,
            popEnterAnim = returnEnterAnimId,
            popExitAnim = returnExitAnimId,
            replace = replace
        )
    }
}
