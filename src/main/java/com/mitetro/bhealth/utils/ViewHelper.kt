/*
 * Replaces a view's background with GradientDrawable shapes, in some cases wrapped in a
 * StateListDrawable to give a pressed look. Most methods act only when the current background is a
 * plain ColorDrawable. They take its colour as the fill and otherwise return without changing
 * anything. addShapeToView and setShapeToView ignore the existing background and draw only a
 * stroke. Radii and stroke widths are given in dp and converted with DensityUtils.dp2px. In the
 * state lists the pressed entry is added before the enabled entry, because StateListDrawable uses
 * the first entry that matches; a pressed, enabled view therefore shows the pressed shape.
 */
package com.mitetro.bhealth.utils

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.StateListDrawable
import android.view.View

object ViewHelper {
    /**
     * A pressedColor of -1 means "derive it": the same RGB with alpha 204, about 80% opacity. For
     * example, a normal colour of 0x80FF0000 gives 0xCCFF0000, because the original alpha is
     * discarded. Since -1 is also opaque white (0xFFFFFFFF), that colour cannot be passed in
     * explicitly.
     */
    fun addPressedStateToView(view: View, pressedColor: Int) {
        if (view.background == null)
            return

        if (view.background !is ColorDrawable)
            return

        val normal = GradientDrawable()
        val nomralColor = (view.background as ColorDrawable).color
        normal.setColor(nomralColor)

        val pressed = GradientDrawable()

        if (pressedColor != -1)
            pressed.setColor(pressedColor)
        else
            pressed.setColor(Color.argb(204, Color.red(nomralColor), Color.green(nomralColor), Color.blue(nomralColor)))

        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        // Neither entry matches a disabled view, so a disabled view shows no background.
        background.addState(intArrayOf(android.R.attr.state_enabled), normal)

        view.background = background
    }

    /**
     * Rounds all four corners by the same radius. Any earlier state list is replaced, because the
     * new background is a single shape.
     */
    fun setCornerRadius(view: View, dpRadius: Int) {
        if (view.background == null)
            return

        if (view.background !is ColorDrawable)
            return

        val normal = GradientDrawable()
        val nomralColor = (view.background as ColorDrawable).color
        normal.setColor(nomralColor)
        normal.cornerRadius = DensityUtils.dp2px(view.context, dpRadius).toFloat()

        view.background = normal
    }

    fun setTopCornerRadius(view: View, dpRadius: Int) {
        if (view.background == null)
            return

        if (view.background !is ColorDrawable)
            return

        val normal = GradientDrawable()
        val nomralColor = (view.background as ColorDrawable).color
        normal.setColor(nomralColor)
        // cornerRadii takes eight values, as x/y pairs for top-left, top-right, bottom-right and
        // bottom-left. The first four round the top corners, and the zeros keep the bottom corners
        // square.
        normal.cornerRadii = floatArrayOf(DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat(), DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat(), DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat(), DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat(),  0f, 0f, 0f, 0f)
        view.background = normal
    }

    /**
     * Combines the rounded shape with the pressed-state rule of addPressedStateToView, using the
     * same radius for both states.
     */
    fun setCornerRadius(view: View, dpRadius: Int, pressedColor: Int) {
        if (view.background == null)
            return

        if (view.background !is ColorDrawable)
            return

        val normal = GradientDrawable()
        val nomralColor = (view.background as ColorDrawable).color
        normal.setColor(nomralColor)
        normal.cornerRadius = DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat()

        val pressed = GradientDrawable()
        pressed.cornerRadius = DensityUtils.dp2px(view.context, dpRadius.toFloat()).toFloat()
        if (pressedColor != -1)
            pressed.setColor(pressedColor)
        else
            pressed.setColor(Color.argb(204, Color.red(nomralColor), Color.green(nomralColor), Color.blue(nomralColor)))

        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        background.addState(intArrayOf(android.R.attr.state_enabled), normal)

        view.background = background
    }

/**
 * Keeps the original fill colour and adds a border whose width, borderSize, is in dp, on top of
 * the rounded corners.
 */
fun setCornerRadius(view: View, dpRadius: Int, borderColor: Int, borderSize: Float) {
        if (view.background == null)
            return

        if (view.background !is ColorDrawable)
            return

        val normal = GradientDrawable()
        val nomralColor = (view.background as ColorDrawable).color
        normal.setColor(nomralColor)

    normal.setStroke(DensityUtils.dp2px(view.context, borderSize), borderColor)
        normal.cornerRadius = DensityUtils.dp2px(view.context, dpRadius).toFloat()

        view.background = normal
    }

    /**
     * Skips the ColorDrawable check and never sets a fill, so the shape is transparent apart from
     * its stroke. A radius of 0 or less leaves the corners square.
     */
    fun addShapeToView(view: View, dpRadius: Int, dpStrokeSize: Int, strokeColor: Int) {
        val normal = GradientDrawable()

        if (dpRadius > 0) {
            normal.cornerRadius = DensityUtils.dp2px(view.context, dpRadius).toFloat()
        }
        normal.setStroke(DensityUtils.dp2px(view.context, dpStrokeSize), strokeColor)

        view.background = normal
    }

    /**
     * Like addShapeToView but with a pressed state: the pressed stroke is strokeColor with its
     * alpha replaced by 204. Both states have a transparent fill.
     */
    fun setShapeToView(view: View, dpRadius: Int, strokeSize: Int, strokeColor: Int) {
        val normal = GradientDrawable()
        if (dpRadius > 0)
            normal.cornerRadius = DensityUtils.dp2px(view.context, dpRadius).toFloat()
        normal.setStroke(DensityUtils.dp2px(view.context, strokeSize.toFloat()), strokeColor)

        val pressed = GradientDrawable()
        if (dpRadius > 0)
            pressed.cornerRadius = DensityUtils.dp2px(view.context, dpRadius).toFloat()
        pressed.setStroke(DensityUtils.dp2px(view.context, strokeSize.toFloat()), Color.argb(204, Color.red(strokeColor), Color.green(strokeColor), Color.blue(strokeColor)))

        val background = StateListDrawable()
        background.addState(intArrayOf(android.R.attr.state_pressed), pressed)
        background.addState(intArrayOf(android.R.attr.state_enabled), normal)

        view.background = background
    }
}
