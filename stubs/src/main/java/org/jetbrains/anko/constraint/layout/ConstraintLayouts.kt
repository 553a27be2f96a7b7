// Stand-in for Anko's ConstraintLayout support (org.jetbrains.anko.constraint.layout, not served
// by any registry). Written from this app's callers: builders for ConstraintLayout and Barrier,
// lparams() with ConstraintLayout params, and applyConstraintSet, which clones the layout into a
// ConstraintSet, lets the caller connect its children and set their sizes and biases, and
// applies the result.
package org.jetbrains.anko.constraint.layout

import android.content.Context
import android.view.View
import android.view.ViewManager
import androidx.constraintlayout.widget.Barrier
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import org.jetbrains.anko.custom.ankoView
import org.jetbrains.anko.wrapContent

/** Width or height 0: the size comes from the constraints. */
const val matchConstraint: Int = ConstraintSet.MATCH_CONSTRAINT

open class _ConstraintLayout(ctx: Context) : ConstraintLayout(ctx) {
    inline fun <T : View> T.lparams(
        width: Int = wrapContent,
        height: Int = wrapContent,
        init: ConstraintLayout.LayoutParams.() -> Unit = {}
    ): T {
        layoutParams = ConstraintLayout.LayoutParams(width, height).apply(init)
        return this
    }
}

inline fun ViewManager.constraintLayout(init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView(::_ConstraintLayout, 0, init)

inline fun ViewManager.themedConstraintLayout(theme: Int, init: _ConstraintLayout.() -> Unit = {}): ConstraintLayout =
    ankoView(::_ConstraintLayout, theme, init)

inline fun ViewManager.barrier(init: Barrier.() -> Unit = {}): Barrier = ankoView(::Barrier, 0, init)

/**
 * Children without an id get a generated one first, because a ConstraintSet addresses views by id.
 */
fun ConstraintLayout.applyConstraintSet(init: ConstraintSetBuilder.() -> Unit): ConstraintSetBuilder {
    for (i in 0 until childCount) {
        val child = getChildAt(i)
        if (child.id == View.NO_ID) child.id = View.generateViewId()
    }
    val builder = ConstraintSetBuilder()
    builder.clone(this)
    builder.init()
    builder.applyTo(this)
    return builder
}

open class ConstraintSetBuilder : ConstraintSet() {

    enum class Side(internal val value: Int) {
        TOP(ConstraintSet.TOP),
        BOTTOM(ConstraintSet.BOTTOM),
        START(ConstraintSet.START),
        END(ConstraintSet.END)
    }

    /** One side of a view tied to one side of a target view (id 0 is the parent). */
    class Connection internal constructor(
        internal val side: Side,
        internal val targetSide: Side,
        internal val targetId: Int,
        internal val margin: Int
    )

    infix fun Pair<Side, Side>.of(targetId: Int): Connection = Connection(first, second, targetId, 0)

    infix fun Pair<Side, Side>.of(target: View): Connection = of(target.id)

    infix fun Connection.margin(margin: Int): Connection = Connection(side, targetSide, targetId, margin)

    operator fun View.invoke(init: ViewConstraintBuilder.() -> Unit) {
        ViewConstraintBuilder(id).init()
    }

    inner class ViewConstraintBuilder(private val viewId: Int) {
        private val layout get() = getConstraint(viewId).layout

        fun connect(vararg connections: Connection) {
            for (c in connections) {
                this@ConstraintSetBuilder.connect(viewId, c.side.value, c.targetId, c.targetSide.value, c.margin)
            }
        }

        var width: Int
            get() = layout.mWidth
            set(value) = constrainWidth(viewId, value)

        var height: Int
            get() = layout.mHeight
            set(value) = constrainHeight(viewId, value)

        var matchConstraintMaxWidth: Int
            get() = layout.widthMax
            set(value) = constrainMaxWidth(viewId, value)

        var matchConstraintMinWidth: Int
            get() = layout.widthMin
            set(value) = constrainMinWidth(viewId, value)

        var matchConstraintDefaultWidth: Int
            get() = layout.widthDefault
            set(value) = constrainDefaultWidth(viewId, value)

        var matchConstraintDefaultHeight: Int
            get() = layout.heightDefault
            set(value) = constrainDefaultHeight(viewId, value)

        var horizontalBias: Float
            get() = layout.horizontalBias
            set(value) = setHorizontalBias(viewId, value)

        var verticalBias: Float
            get() = layout.verticalBias
            set(value) = setVerticalBias(viewId, value)

        var horizontalWeight: Float
            get() = layout.horizontalWeight
            set(value) = setHorizontalWeight(viewId, value)

        var horizontalChainStyle: Int
            get() = layout.horizontalChainStyle
            set(value) = setHorizontalChainStyle(viewId, value)
    }
}
