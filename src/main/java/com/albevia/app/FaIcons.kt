/*
 * Builds a fixed set of filled vector icons for Compose, one ImageVector per property of the
 * FaIcons object. Every property follows the same recipe: a fresh ImageVector.Builder with a 24 dp
 * default size and a square viewport, one group that may translate the drawing, and one path
 * filled opaque black whose outline is written as SVG-style move, line, curve, arc and close
 * commands. The `by lazy` delegate in its default synchronized mode runs each initializer at most
 * once, on first read, and then returns the cached vector, so reading one icon never builds
 * another. Properties share no state; even those with identical paths build and cache separate
 * instances.
 */
package com.albevia.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.group
import androidx.compose.ui.graphics.vector.path
import androidx.compose.ui.unit.dp

/** Font Awesome icons as ImageVectors, each built lazily on first access. */
object FaIcons {

    val star: ImageVector by lazy {
        // A 576-unit viewport drawn into the 24 dp default box makes one unit 24/576 ≈ 0.042 dp,
        // against 24/512 ≈ 0.047 dp for the 512-unit icons. Path coordinates are always in
        // viewport units, and any size a caller draws the icon at scales all of them by the same
        // factor.
        ImageVector.Builder(
            name = "fa-star",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 576f,
            viewportHeight = 576f,
        ).apply {
            // The outline starts above the viewport, with the tip at y = −32, so this 32-unit
            // downward shift brings the tip to y = 0. The lowest curve, near y = 494, lands around
            // 526, inside the 576 square.
            group(translationY = 32f) {
                // Color(0xFF000000) is opaque black, with alpha byte FF. No fill type is given, so
                // the builder's default non-zero rule decides which enclosed areas are filled, and
                // no stroke is set.
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Traced: curveToRelative ends at (309.5 − 21.4, −18.9 − 13.1) = (288.1, −32),
                    // the tip. reflectiveCurveToRelative mirrors the previous second control point
                    // about that tip and ends at (266.7, −18.9), so the cap is symmetric about x =
                    // 288.1, within 0.1 of the viewport's centre line.
                    moveTo(309.5f, -18.9f)
                    curveToRelative(-4.1f, -8f, -12.4f, -13.1f, -21.4f, -13.1f)
                    reflectiveCurveToRelative(-17.3f, 5.1f, -21.4f, 13.1f)
                    lineTo(193.1f, 125.3f)
                    lineTo(33.2f, 150.7f)
                    curveToRelative(-8.9f, 1.4f, -16.3f, 7.7f, -19.1f, 16.3f)
                    reflectiveCurveToRelative(-0.5f, 18f, 5.8f, 24.4f)
                    // Relative offsets add to the previous end point, not to the origin. From
                    // (19.9, 191.4) they reach the inner elbow at (134.3, 305.9) and then the left
                    // foot's edge at (109.1, 465.8).
                    lineToRelative(114.4f, 114.5f)
                    lineToRelative(-25.2f, 159.9f)
                    curveToRelative(-1.4f, 8.9f, 2.3f, 17.9f, 9.6f, 23.2f)
                    reflectiveCurveToRelative(16.9f, 6.1f, 25f, 2f)
                    // (288.1, 417.6) lies on the same vertical as the tip. The feet end at x =
                    // 118.7 and 457.4, both about 169.4 from it, so the two halves stay mirror
                    // images.
                    lineTo(288.1f, 417.6f)
                    lineTo(432.4f, 491f)
                    curveToRelative(8f, 4.1f, 17.7f, 3.3f, 25f, -2f)
                    reflectiveCurveToRelative(11f, -14.2f, 9.6f, -23.2f)
                    lineTo(441.7f, 305.9f)
                    lineTo(556.1f, 191.4f)
                    curveToRelative(6.4f, -6.4f, 8.6f, -15.8f, 5.8f, -24.4f)
                    reflectiveCurveToRelative(-10.1f, -14.9f, -19.1f, -16.3f)
                    lineTo(383f, 125.3f)
                    lineTo(309.5f, -18.9f)
                    // close() adds the edge back to the subpath's start. lineTo has already
                    // reached (309.5, −18.9), so that closing edge has zero length.
                    close()
                }
            }
        }.build()
    }

    val notifications: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-bell",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The bell spans x = 0 to 447.9 (35.5 + 376.9 + 35.5 across the base), so shifting by
            // 32 places it at 32 to about 480, centred in the 512 viewport.
            group(translationX = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // First subpath: the body, starting at the top of the hanger. The curve ends
                    // at (192, 32), and the short relative line drops to (192, 35.2), where the
                    // shoulder begins.
                    moveTo(224f, 0f)
                    curveToRelative(-17.7f, 0f, -32f, 14.3f, -32f, 32f)
                    lineToRelative(0f, 3.2f)
                    // Absolute curve from (192, 35.2) out to the shoulder at (64, 192). The
                    // relative commands that follow continue from this end point.
                    curveTo(119f, 50f, 64f, 114.6f, 64f, 192f)
                    lineToRelative(0f, 21.7f)
                    curveToRelative(0f, 48.1f, -16.4f, 94.8f, -46.4f, 132.4f)
                    lineTo(7.8f, 358.3f)
                    curveTo(2.7f, 364.6f, 0f, 372.4f, 0f, 380.5f)
                    curveTo(0f, 400.1f, 15.9f, 416f, 35.5f, 416f)
                    lineToRelative(376.9f, 0f)
                    curveToRelative(19.6f, 0f, 35.5f, -15.9f, 35.5f, -35.5f)
                    curveToRelative(0f, -8.1f, -2.7f, -15.9f, -7.8f, -22.2f)
                    lineToRelative(-9.8f, -12.2f)
                    curveTo(400.4f, 308.5f, 384f, 261.8f, 384f, 213.7f)
                    lineToRelative(0f, -21.7f)
                    curveToRelative(0f, -77.4f, -55f, -142f, -128f, -156.8f)
                    lineToRelative(0f, -3.2f)
                    curveToRelative(0f, -17.7f, -14.3f, -32f, -32f, -32f)
                    // close() ends the body. The next moveTo starts a separate subpath for the
                    // clapper, which lies below the body's bottom edge at y = 416, so the two
                    // shapes never overlap and the fill rule has nothing to resolve between them.
                    close()
                    moveTo(162f, 464f)
                    // The curve and its mirror sweep from (162, 464) down to (224, 512) and back
                    // up to (286, 464). The relative line of −124 then returns to the start,
                    // giving a cap 124 units wide.
                    curveToRelative(7.1f, 27.6f, 32.2f, 48f, 62f, 48f)
                    reflectiveCurveToRelative(54.9f, -20.4f, 62f, -48f)
                    lineToRelative(-124f, 0f)
                    close()
                }
            }
        }.build()
    }

    /**
     * Same path and shift as chevronRight. Each property builds and caches its own vector, so
     * editing one leaves the other unchanged.
     */
    val keyboardArrowRight: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-chevron-right",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // Moves every point 96 units right. The path's own x values run from about 64.4 (the
            // rounded lower arm end) to about 320.5 (the rounded tip), so the drawn chevron spans
            // roughly 160 to 417.
            group(translationX = 96f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Starts on the upper side of the rounded tip. The curve to (311.1, 278.7) has
                    // control points at x = 323.6, which makes x ≈ 320.5 the rightmost point.
                    moveTo(311.1f, 233.4f)
                    curveToRelative(12.5f, 12.5f, 12.5f, 32.8f, 0f, 45.3f)
                    lineToRelative(-192f, 192f)
                    curveToRelative(-12.5f, 12.5f, -32.8f, 12.5f, -45.3f, 0f)
                    reflectiveCurveToRelative(-12.5f, -32.8f, 0f, -45.3f)
                    // (243.2, 256) is the inner corner of the V, on the centre line y = 256. The
                    // arms above and below it are mirror images about that line.
                    lineTo(243.2f, 256f)
                    lineTo(73.9f, 86.6f)
                    curveToRelative(-12.5f, -12.5f, -12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(32.8f, -12.5f, 45.3f, 0f)
                    lineToRelative(192f, 192f)
                    close()
                }
            }
        }.build()
    }

    val check: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-check",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The tick's points run from about x = 0 to 448, so the 32-unit shift places it at 32
            // to 480.
            group(translationX = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(434.8f, 70.1f)
                    curveToRelative(14.3f, 10.4f, 17.5f, 30.4f, 7.1f, 44.7f)
                    // The long stroke's outer edge runs from (441.9, 114.8) down and left by
                    // (−256, 352) to (185.9, 466.8), the bottom of the tick.
                    lineToRelative(-256f, 352f)
                    curveToRelative(-5.5f, 7.6f, -14f, 12.3f, -23.4f, 13.1f)
                    reflectiveCurveToRelative(-18.5f, -2.7f, -25.1f, -9.3f)
                    // The short stroke's outer edge runs from (137.4, 470.6) up and left to (9.4,
                    // 342.6), a 45-degree run of 128 in each axis.
                    lineToRelative(-128f, -128f)
                    curveToRelative(-12.5f, -12.5f, -12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(32.8f, -12.5f, 45.3f, 0f)
                    // The inner edge climbs 101.5 diagonally to the crook at (156.2, 398.8), then
                    // 234 right and 321.7 up to (390.2, 77.1). That last edge is parallel to the
                    // long outer stroke, since 234/321.7 ≈ 256/352 ≈ 0.727.
                    lineToRelative(101.5f, 101.5f)
                    lineToRelative(234f, -321.7f)
                    curveToRelative(10.4f, -14.3f, 30.4f, -17.5f, 44.7f, -7.1f)
                    close()
                }
            }
        }.build()
    }

    val close: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-xmark",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The X's points span about x = 0 to 384.5, so the 64-unit shift leaves an equal
            // margin on each side of the 512 viewport.
            group(translationX = 64f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(55.1f, 73.4f)
                    curveToRelative(-12.5f, -12.5f, -32.8f, -12.5f, -45.3f, 0f)
                    reflectiveCurveToRelative(-12.5f, 32.8f, 0f, 45.3f)
                    // The inner corners (147.2, 256), (192.5, 301.3), (237.8, 256) and (192.5,
                    // 210.7) form a small diamond around the crossing at (192.5, 256), each corner
                    // 45.3 units from it.
                    lineTo(147.2f, 256f)
                    lineTo(9.9f, 393.4f)
                    curveToRelative(-12.5f, 12.5f, -12.5f, 32.8f, 0f, 45.3f)
                    reflectiveCurveToRelative(32.8f, 12.5f, 45.3f, 0f)
                    lineTo(192.5f, 301.3f)
                    lineTo(329.9f, 438.6f)
                    curveToRelative(12.5f, 12.5f, 32.8f, 12.5f, 45.3f, 0f)
                    reflectiveCurveToRelative(12.5f, -32.8f, 0f, -45.3f)
                    lineTo(237.8f, 256f)
                    lineTo(375.1f, 118.6f)
                    curveToRelative(12.5f, -12.5f, 12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(-32.8f, -12.5f, -45.3f, 0f)
                    lineTo(192.5f, 210.7f)
                    // This ends exactly at the start point, so close() adds no visible edge.
                    lineTo(55.1f, 73.4f)
                    close()
                }
            }
        }.build()
    }

    val arrowBack: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-arrow-left",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // A group with no arguments applies no transform. The arrow already spans x = 0 to 512
            // and y ≈ 64 to 448, so it needs no shift.
            group {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(9.4f, 233.4f)
                    curveToRelative(-12.5f, 12.5f, -12.5f, 32.8f, 0f, 45.3f)
                    lineToRelative(160f, 160f)
                    curveToRelative(12.5f, 12.5f, 32.8f, 12.5f, 45.3f, 0f)
                    reflectiveCurveToRelative(12.5f, -32.8f, 0f, -45.3f)
                    // (109.3, 288), and later (109.3, 224), are where the head meets the
                    // 64-unit-thick shaft. The shaft's rounded right end reaches x = 512 through
                    // the curve and its mirror.
                    lineTo(109.3f, 288f)
                    lineTo(480f, 288f)
                    curveToRelative(17.7f, 0f, 32f, -14.3f, 32f, -32f)
                    reflectiveCurveToRelative(-14.3f, -32f, -32f, -32f)
                    lineToRelative(-370.7f, 0f)
                    lineToRelative(105.4f, -105.4f)
                    curveToRelative(12.5f, -12.5f, 12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(-32.8f, -12.5f, -45.3f, 0f)
                    lineToRelative(-160f, 160f)
                    close()
                }
            }
        }.build()
    }

    val edit: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-pen",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            group {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // First subpath: the cap at the top right, a closed shape bounded below by the
                    // edge from (308, 66.1) to (445.9, 204).
                    moveTo(352.9f, 21.2f)
                    lineTo(308f, 66.1f)
                    lineTo(445.9f, 204f)
                    lineTo(490.8f, 159.1f)
                    curveTo(504.4f, 145.6f, 512f, 127.2f, 512f, 108f)
                    reflectiveCurveToRelative(-7.6f, -37.6f, -21.2f, -51.1f)
                    lineTo(455.1f, 21.2f)
                    curveTo(441.6f, 7.6f, 423.2f, 0f, 404f, 0f)
                    reflectiveCurveToRelative(-37.6f, 7.6f, -51.1f, 21.2f)
                    close()
                    // Second subpath: the body. Its start, (274.1, 100), is offset (−33.9, 33.9)
                    // from the cap's edge, so the two parallel edges sit about 48 units apart and
                    // leave the gap between the pieces.
                    moveTo(274.1f, 100f)
                    lineTo(58.9f, 315.1f)
                    curveToRelative(-10.7f, 10.7f, -18.5f, 24.1f, -22.6f, 38.7f)
                    // From (0.9, 481.6) the curve and its mirror round the tip near the
                    // bottom-left corner, ending at (30.5, 511.2).
                    lineTo(0.9f, 481.6f)
                    curveToRelative(-2.3f, 8.3f, 0f, 17.3f, 6.2f, 23.4f)
                    reflectiveCurveToRelative(15.1f, 8.5f, 23.4f, 6.2f)
                    lineToRelative(127.8f, -35.5f)
                    curveToRelative(14.6f, -4.1f, 27.9f, -11.8f, 38.7f, -22.6f)
                    lineTo(412f, 237.9f)
                    lineTo(274.1f, 100f)
                    close()
                }
            }
        }.build()
    }

    /**
     * Same path and shift as chevronLeft, built and cached as a separate instance.
     */
    val keyboardArrowLeft: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-chevron-left",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // Shifts every point 96 right. The path's own x values run from about 0 (the rounded
            // tip) to about 256 (the rounded arm ends), so the drawn chevron spans roughly 96 to
            // 352.
            group(translationX = 96f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(9.4f, 233.4f)
                    curveToRelative(-12.5f, 12.5f, -12.5f, 32.8f, 0f, 45.3f)
                    lineToRelative(192f, 192f)
                    curveToRelative(12.5f, 12.5f, 32.8f, 12.5f, 45.3f, 0f)
                    reflectiveCurveToRelative(12.5f, -32.8f, 0f, -45.3f)
                    // (77.3, 256) is the inner corner of the V, on the horizontal centre line.
                    lineTo(77.3f, 256f)
                    lineTo(246.6f, 86.6f)
                    curveToRelative(12.5f, -12.5f, 12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(-32.8f, -12.5f, -45.3f, 0f)
                    lineToRelative(-192f, 192f)
                    close()
                }
            }
        }.build()
    }

    val lock: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-lock",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 544f,
            viewportHeight = 544f,
        ).apply {
            // The outline spans y = -32 to 512, so the viewport is 544 square: translationY = 32
            // brings the shackle's top to 0, and the body (x = 0 to 384) gets 80 + 384 + 80 = 544.
            group(translationX = 80f, translationY = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // First subpath: the hole inside the shackle. It runs down, right, up and back
                    // over the top arc, turning the opposite way to the outer outline below, so
                    // under the default non-zero fill rule it is cut out rather than filled.
                    moveTo(128f, 96f)
                    lineToRelative(0f, 64f)
                    lineToRelative(128f, 0f)
                    lineToRelative(0f, -64f)
                    curveToRelative(0f, -35.3f, -28.7f, -64f, -64f, -64f)
                    reflectiveCurveToRelative(-64f, 28.7f, -64f, 64f)
                    close()
                    // Second subpath: the outer outline. It starts at the shackle's left foot,
                    // goes over the arc, then around the rounded body, which is 384 wide and 352
                    // tall (y = 160 to 512).
                    moveTo(64f, 160f)
                    lineToRelative(0f, -64f)
                    // The outer arc runs from (64, 96) up to (192, −32) and down to (320, 96), 64
                    // units outside the inner arc's span of 128 to 256 at each side.
                    curveTo(64f, 25.3f, 121.3f, -32f, 192f, -32f)
                    reflectiveCurveTo(320f, 25.3f, 320f, 96f)
                    lineToRelative(0f, 64f)
                    curveToRelative(35.3f, 0f, 64f, 28.7f, 64f, 64f)
                    lineToRelative(0f, 224f)
                    curveToRelative(0f, 35.3f, -28.7f, 64f, -64f, 64f)
                    lineTo(64f, 512f)
                    curveToRelative(-35.3f, 0f, -64f, -28.7f, -64f, -64f)
                    lineTo(0f, 224f)
                    curveToRelative(0f, -35.3f, 28.7f, -64f, 64f, -64f)
                    close()
                }
            }
        }.build()
    }

    val favorite: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-heart",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // No shift: the heart spans the full width, 0 to 512, and y ≈ 32 to 480.
            group {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Starts at the top notch. The two relative lines drop 20.7 to (256, 107.8),
                    // the dip between the lobes, and rise back to (271, 87.1).
                    moveTo(241f, 87.1f)
                    lineToRelative(15f, 20.7f)
                    lineToRelative(15f, -20.7f)
                    curveTo(296f, 52.5f, 336.2f, 32f, 378.9f, 32f)
                    curveTo(452.4f, 32f, 512f, 91.6f, 512f, 165.1f)
                    lineToRelative(0f, 2.6f)
                    curveToRelative(0f, 112.2f, -139.9f, 242.5f, -212.9f, 298.2f)
                    // The curve and its mirror meet at (256, 480), the bottom point, on the centre
                    // line x = 256.
                    curveToRelative(-12.4f, 9.4f, -27.6f, 14.1f, -43.1f, 14.1f)
                    reflectiveCurveToRelative(-30.8f, -4.6f, -43.1f, -14.1f)
                    curveTo(139.9f, 410.2f, 0f, 279.9f, 0f, 167.7f)
                    lineToRelative(0f, -2.6f)
                    curveTo(0f, 91.6f, 59.6f, 32f, 133.1f, 32f)
                    curveTo(175.8f, 32f, 216f, 52.5f, 241f, 87.1f)
                    close()
                }
            }
        }.build()
    }

    val build: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-wrench",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 576f,
            viewportHeight = 576f,
        ).apply {
            // The path's y values run from 0 at the top of the ring to about 520 at the rounded
            // handle end, so the 32-unit shift places them at 32 to 552 in the 576 viewport.
            group(translationY = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(509.4f, 98.6f)
                    curveToRelative(7.6f, -7.6f, 20.3f, -5.7f, 24.1f, 4.3f)
                    curveToRelative(6.8f, 17.7f, 10.5f, 37f, 10.5f, 57.1f)
                    curveToRelative(0f, 88.4f, -71.6f, 160f, -160f, 160f)
                    curveToRelative(-17.5f, 0f, -34.4f, -2.8f, -50.2f, -8f)
                    // The handle's two long edges, from (333.8, 312) to (146.9, 498.9) and from
                    // (45.1, 397.1) to (232, 210.2), both change x and y by 186.9, so they run
                    // parallel at 45 degrees.
                    lineTo(146.9f, 498.9f)
                    curveToRelative(-28.1f, 28.1f, -73.7f, 28.1f, -101.8f, 0f)
                    reflectiveCurveToRelative(-28.1f, -73.7f, 0f, -101.8f)
                    lineTo(232f, 210.2f)
                    curveToRelative(-5.2f, -15.8f, -8f, -32.6f, -8f, -50.2f)
                    curveToRelative(0f, -88.4f, 71.6f, -160f, 160f, -160f)
                    curveToRelative(20.1f, 0f, 39.4f, 3.7f, 57.1f, 10.5f)
                    curveToRelative(10f, 3.8f, 11.8f, 16.5f, 4.3f, 24.1f)
                    // The slot between the jaws goes 88.7 down and left to (356.7, 123.3), then
                    // down 41.4 and across 41.4 around the rounded corner at (368, 192). It then
                    // goes 88.7 up and right, back to the start at (509.4, 98.6), so close() adds
                    // no edge.
                    lineToRelative(-88.7f, 88.7f)
                    curveToRelative(-3f, 3f, -4.7f, 7.1f, -4.7f, 11.3f)
                    lineToRelative(0f, 41.4f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(41.4f, 0f)
                    curveToRelative(4.2f, 0f, 8.3f, -1.7f, 11.3f, -4.7f)
                    lineToRelative(88.7f, -88.7f)
                    close()
                }
            }
        }.build()
    }

    val dateRange: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-calendar-days",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The outline spans x = 0 to 448 and y = 0 to 480, so the 32-unit shift centres it
            // horizontally. Vertically the 32 spare units all stay below it.
            group(translationX = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // The outer outline turns clockwise on screen, where y grows downward: along
                    // the top with both rings, down the right side, back along the bottom and up
                    // the left.
                    moveTo(128f, 0f)
                    // The left ring curves from (128, 0) to (160, 32) and drops to y = 64. The top
                    // edge then runs 128 across to x = 288, where the right ring rises to (320, 0)
                    // and comes down at x = 352.
                    curveToRelative(17.7f, 0f, 32f, 14.3f, 32f, 32f)
                    lineToRelative(0f, 32f)
                    lineToRelative(128f, 0f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -17.7f, 14.3f, -32f, 32f, -32f)
                    reflectiveCurveToRelative(32f, 14.3f, 32f, 32f)
                    lineToRelative(0f, 32f)
                    lineToRelative(32f, 0f)
                    curveToRelative(35.3f, 0f, 64f, 28.7f, 64f, 64f)
                    lineToRelative(0f, 288f)
                    curveToRelative(0f, 35.3f, -28.7f, 64f, -64f, 64f)
                    lineTo(64f, 480f)
                    curveToRelative(-35.3f, 0f, -64f, -28.7f, -64f, -64f)
                    lineTo(0f, 128f)
                    curveTo(0f, 92.7f, 28.7f, 64f, 64f, 64f)
                    lineToRelative(32f, 0f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -17.7f, 14.3f, -32f, 32f, -32f)
                    close()
                    // Six 64-unit cells with 16-unit corner radii follow, in rows at y = 224 and
                    // 352 and columns at x = 64, 192 and 320. Each turns counter-clockwise,
                    // opposite to the outline, so the default non-zero fill rule leaves them
                    // empty; reversing a cell's direction would fill it in.
                    moveTo(64f, 240f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    close()
                    moveTo(192f, 240f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    close()
                    // This cell and the one at (208, 352) start on their top edge instead of their
                    // left side, but they still turn counter-clockwise, which keeps them hollow.
                    moveTo(336f, 224f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    close()
                    moveTo(64f, 368f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    close()
                    moveTo(208f, 352f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    close()
                    moveTo(320f, 368f)
                    lineToRelative(0f, 32f)
                    curveToRelative(0f, 8.8f, 7.2f, 16f, 16f, 16f)
                    lineToRelative(32f, 0f)
                    curveToRelative(8.8f, 0f, 16f, -7.2f, 16f, -16f)
                    lineToRelative(0f, -32f)
                    curveToRelative(0f, -8.8f, -7.2f, -16f, -16f, -16f)
                    lineToRelative(-32f, 0f)
                    curveToRelative(-8.8f, 0f, -16f, 7.2f, -16f, 16f)
                    close()
                }
            }
        }.build()
    }

    val shoppingCart: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-cart-shopping",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 640f,
            viewportHeight = 640f,
        ).apply {
            // The path reaches up to y = −16 (the handle's top) and down to y = 512 (the wheels'
            // bottoms), so shifting by 64 places it at 48 to 576 in the 640 viewport.
            group(translationY = 64f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // First subpath: handle, basket and frame. The handle's left end is a half
                    // circle of radius 24 around (24, 8), drawn as a curve to (0, 8) and its
                    // mirror to (24, 32).
                    moveTo(24f, -16f)
                    curveTo(10.7f, -16f, 0f, -5.3f, 0f, 8f)
                    reflectiveCurveToRelative(10.7f, 24f, 24f, 24f)
                    lineToRelative(45.3f, 0f)
                    curveToRelative(3.9f, 0f, 7.2f, 2.8f, 7.9f, 6.6f)
                    lineToRelative(52.1f, 286.3f)
                    curveToRelative(6.2f, 34.2f, 36f, 59.1f, 70.8f, 59.1f)
                    lineTo(456f, 384f)
                    curveToRelative(13.3f, 0f, 24f, -10.7f, 24f, -24f)
                    reflectiveCurveToRelative(-10.7f, -24f, -24f, -24f)
                    lineToRelative(-255.9f, 0f)
                    curveToRelative(-11.6f, 0f, -21.5f, -8.3f, -23.6f, -19.7f)
                    lineToRelative(-5.1f, -28.3f)
                    lineToRelative(303.6f, 0f)
                    curveToRelative(30.8f, 0f, 57.2f, -21.9f, 62.9f, -52.2f)
                    lineTo(568.9f, 69.9f)
                    curveTo(572.6f, 50.2f, 557.5f, 32f, 537.4f, 32f)
                    lineToRelative(-412.7f, 0f)
                    // From (124.7, 32) the short step to (124.3, 30) and the curve climb back to
                    // about (69.2, −16), before the straight top edge returns to the start.
                    lineToRelative(-0.4f, -2f)
                    curveToRelative(-4.8f, -26.6f, -28f, -46f, -55.1f, -46f)
                    lineTo(24f, -16f)
                    close()
                    // Each wheel is a circle of radius 48, centred 48 above its moveTo point, at
                    // (208, 464) and (432, 464). It needs two half-circle arcs, because an
                    // SVG-style arc whose end point equals its start draws nothing.
                    moveTo(208f, 512f)
                    // Arguments: both radii 48, no rotation, large-arc flag true, sweep flag
                    // false, then the offset. Going up 96 and then back down 96 traces the two
                    // halves.
                    arcToRelative(48f, 48f, 0f, true, false, 0f, -96f)
                    arcToRelative(48f, 48f, 0f, true, false, 0f, 96f)
                    close()
                    moveTo(432f, 512f)
                    arcToRelative(48f, 48f, 0f, true, false, 0f, -96f)
                    arcToRelative(48f, 48f, 0f, true, false, 0f, 96f)
                    close()
                }
            }
        }.build()
    }

    val playArrow: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-play",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The triangle's points run from x = 32 to x = 448, where the rounded tip sits at
            // (448, 256), so after the 32-unit shift they span 64 to 480.
            group(translationX = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // From (91.2, 36.9) the curve and its mirror round the top-left corner to (32,
                    // 72). The straight left edge then runs 368 down to (32, 440), and the lower
                    // corner mirrors the upper one.
                    moveTo(91.2f, 36.9f)
                    curveToRelative(-12.4f, -6.8f, -27.4f, -6.5f, -39.6f, 0.7f)
                    reflectiveCurveTo(32f, 57.9f, 32f, 72f)
                    lineToRelative(0f, 368f)
                    curveToRelative(0f, 14.1f, 7.5f, 27.2f, 19.6f, 34.4f)
                    reflectiveCurveToRelative(27.2f, 7.5f, 39.6f, 0.7f)
                    // The lower edge runs (336, −184) from (91.2, 475.1) to (427.2, 291.1). The
                    // upper edge mirrors it about y = 256, back from (427.2, 220.9) to the start.
                    lineToRelative(336f, -184f)
                    curveToRelative(12.8f, -7f, 20.8f, -20.5f, 20.8f, -35.1f)
                    reflectiveCurveToRelative(-8f, -28.1f, -20.8f, -35.1f)
                    lineToRelative(-336f, -184f)
                    close()
                }
            }
        }.build()
    }

    val restaurant: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-utensils",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // No shift: the fork spans x ≈ 16 to 240 and the knife x = 320 to 480, both across the
            // full height 0 to 512.
            group {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(63.9f, 14.4f)
                    curveTo(63.1f, 6.2f, 56.2f, 0f, 48f, 0f)
                    reflectiveCurveToRelative(-15.1f, 6.2f, -16f, 14.3f)
                    lineTo(17.9f, 149.7f)
                    curveToRelative(-1.3f, 6f, -1.9f, 12.1f, -1.9f, 18.2f)
                    curveToRelative(0f, 45.9f, 35.1f, 83.6f, 80f, 87.7f)
                    // The fork's handle is 64 wide, x = 96 to 160, and ends in a half circle at y
                    // = 512 before climbing back up at x = 160.
                    lineTo(96f, 480f)
                    curveToRelative(0f, 17.7f, 14.3f, 32f, 32f, 32f)
                    reflectiveCurveToRelative(32f, -14.3f, 32f, -32f)
                    lineToRelative(0f, -224.4f)
                    curveToRelative(44.9f, -4.1f, 80f, -41.8f, 80f, -87.7f)
                    curveToRelative(0f, -6.1f, -0.6f, -12.2f, -1.9f, -18.2f)
                    lineTo(223.9f, 14.3f)
                    curveTo(223.1f, 6.2f, 216.2f, 0f, 208f, 0f)
                    reflectiveCurveToRelative(-15.1f, 6.2f, -15.9f, 14.4f)
                    // From the right tine's tip, the outline dips into a slot bottoming at y = 160
                    // near x = 167 and climbs the middle tine to (128, 0). It then dips into a
                    // second slot near x = 88.6 and returns to the start, which gives three tines.
                    lineTo(178.5f, 149.9f)
                    curveToRelative(-0.6f, 5.7f, -5.4f, 10.1f, -11.1f, 10.1f)
                    curveToRelative(-5.8f, 0f, -10.6f, -4.4f, -11.2f, -10.2f)
                    lineTo(143.9f, 14.6f)
                    curveTo(143.2f, 6.3f, 136.3f, 0f, 128f, 0f)
                    reflectiveCurveToRelative(-15.2f, 6.3f, -15.9f, 14.6f)
                    lineTo(99.8f, 149.8f)
                    curveToRelative(-0.5f, 5.8f, -5.4f, 10.2f, -11.2f, 10.2f)
                    curveToRelative(-5.8f, 0f, -10.6f, -4.4f, -11.1f, -10.1f)
                    lineTo(63.9f, 14.4f)
                    close()
                    // Second subpath: the knife. The blade curves from (448, 0) out to x = 320;
                    // the handle runs x = 416 to 480 from y = 352 down to a rounded end at 512;
                    // and the straight back edge is x = 480.
                    moveTo(448f, 0f)
                    curveTo(432f, 0f, 320f, 32f, 320f, 176f)
                    lineToRelative(0f, 112f)
                    curveToRelative(0f, 35.3f, 28.7f, 64f, 64f, 64f)
                    lineToRelative(32f, 0f)
                    lineToRelative(0f, 128f)
                    curveToRelative(0f, 17.7f, 14.3f, 32f, 32f, 32f)
                    reflectiveCurveToRelative(32f, -14.3f, 32f, -32f)
                    lineToRelative(0f, -448f)
                    curveToRelative(0f, -17.7f, -14.3f, -32f, -32f, -32f)
                    close()
                }
            }
        }.build()
    }

    val tune: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-sliders",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // No shift: the three bars fill x = 0 to 512.
            group {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Each bar is one subpath: a 64-unit-tall rounded bar with the knob's upper
                    // and lower bulges merged into its outline, so no separate circle is drawn.
                    // This top bar is centred on y = 96, and its knob is centred at x = 192,
                    // reaching from y = 16 to 176.
                    moveTo(32f, 64f)
                    curveTo(14.3f, 64f, 0f, 78.3f, 0f, 96f)
                    reflectiveCurveToRelative(14.3f, 32f, 32f, 32f)
                    lineToRelative(86.7f, 0f)
                    curveToRelative(12.3f, 28.3f, 40.5f, 48f, 73.3f, 48f)
                    reflectiveCurveToRelative(61f, -19.7f, 73.3f, -48f)
                    lineTo(480f, 128f)
                    curveToRelative(17.7f, 0f, 32f, -14.3f, 32f, -32f)
                    reflectiveCurveToRelative(-14.3f, -32f, -32f, -32f)
                    lineTo(265.3f, 64f)
                    curveTo(253f, 35.7f, 224.8f, 16f, 192f, 16f)
                    reflectiveCurveToRelative(-61f, 19.7f, -73.3f, 48f)
                    lineTo(32f, 64f)
                    close()
                    // Middle bar, centred on y = 256. The knob starts at 32 + 246.7 = 278.7 and is
                    // centred at x = 352, spanning y = 176 to 336.
                    moveTo(32f, 224f)
                    curveToRelative(-17.7f, 0f, -32f, 14.3f, -32f, 32f)
                    reflectiveCurveToRelative(14.3f, 32f, 32f, 32f)
                    lineToRelative(246.7f, 0f)
                    curveToRelative(12.3f, 28.3f, 40.5f, 48f, 73.3f, 48f)
                    reflectiveCurveToRelative(61f, -19.7f, 73.3f, -48f)
                    lineToRelative(54.7f, 0f)
                    curveToRelative(17.7f, 0f, 32f, -14.3f, 32f, -32f)
                    reflectiveCurveToRelative(-14.3f, -32f, -32f, -32f)
                    lineToRelative(-54.7f, 0f)
                    curveToRelative(-12.3f, -28.3f, -40.5f, -48f, -73.3f, -48f)
                    reflectiveCurveToRelative(-61f, 19.7f, -73.3f, 48f)
                    lineTo(32f, 224f)
                    close()
                    // Bottom bar, centred on y = 416. The knob starts at 32 + 54.7 = 86.7 and is
                    // centred at x = 160, spanning y = 336 to 496.
                    moveTo(32f, 384f)
                    curveToRelative(-17.7f, 0f, -32f, 14.3f, -32f, 32f)
                    reflectiveCurveToRelative(14.3f, 32f, 32f, 32f)
                    lineToRelative(54.7f, 0f)
                    curveToRelative(12.3f, 28.3f, 40.5f, 48f, 73.3f, 48f)
                    reflectiveCurveToRelative(61f, -19.7f, 73.3f, -48f)
                    lineTo(480f, 448f)
                    curveToRelative(17.7f, 0f, 32f, -14.3f, 32f, -32f)
                    reflectiveCurveToRelative(-14.3f, -32f, -32f, -32f)
                    lineToRelative(-246.7f, 0f)
                    curveToRelative(-12.3f, -28.3f, -40.5f, -48f, -73.3f, -48f)
                    reflectiveCurveToRelative(-61f, 19.7f, -73.3f, 48f)
                    lineTo(32f, 384f)
                    close()
                }
            }
        }.build()
    }

    /**
     * Identical path and shift to keyboardArrowLeft, cached as its own instance.
     */
    val chevronLeft: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-chevron-left",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The same 96-unit shift as keyboardArrowLeft, so the two draw identically.
            group(translationX = 96f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(9.4f, 233.4f)
                    curveToRelative(-12.5f, 12.5f, -12.5f, 32.8f, 0f, 45.3f)
                    lineToRelative(192f, 192f)
                    curveToRelative(12.5f, 12.5f, 32.8f, 12.5f, 45.3f, 0f)
                    reflectiveCurveToRelative(12.5f, -32.8f, 0f, -45.3f)
                    lineTo(77.3f, 256f)
                    lineTo(246.6f, 86.6f)
                    curveToRelative(12.5f, -12.5f, 12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(-32.8f, -12.5f, -45.3f, 0f)
                    lineToRelative(-192f, 192f)
                    close()
                }
            }
        }.build()
    }

    /**
     * Identical path and shift to keyboardArrowRight, cached as its own instance.
     */
    val chevronRight: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-chevron-right",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The same 96-unit shift as keyboardArrowRight, so the two draw identically.
            group(translationX = 96f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    moveTo(311.1f, 233.4f)
                    curveToRelative(12.5f, 12.5f, 12.5f, 32.8f, 0f, 45.3f)
                    lineToRelative(-192f, 192f)
                    curveToRelative(-12.5f, 12.5f, -32.8f, 12.5f, -45.3f, 0f)
                    reflectiveCurveToRelative(-12.5f, -32.8f, 0f, -45.3f)
                    lineTo(243.2f, 256f)
                    lineTo(73.9f, 86.6f)
                    curveToRelative(-12.5f, -12.5f, -12.5f, -32.8f, 0f, -45.3f)
                    reflectiveCurveToRelative(32.8f, -12.5f, 45.3f, 0f)
                    lineToRelative(192f, 192f)
                    close()
                }
            }
        }.build()
    }

    val add: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-plus",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // In its own coordinates the cross spans x = 0 to 448 and y = 32 to 480, centred at
            // (224, 256). Shifting by 32 moves that centre to (256, 256), the viewport's middle.
            group(translationX = 32f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Starts on the right edge of the top arm. Each arm is 64 wide, reaches 160
                    // beyond the central 64-unit square, and ends in a half circle of radius 32.
                    moveTo(256f, 64f)
                    curveToRelative(0f, -17.7f, -14.3f, -32f, -32f, -32f)
                    reflectiveCurveToRelative(-32f, 14.3f, -32f, 32f)
                    lineToRelative(0f, 160f)
                    lineToRelative(-160f, 0f)
                    curveToRelative(-17.7f, 0f, -32f, 14.3f, -32f, 32f)
                    reflectiveCurveToRelative(14.3f, 32f, 32f, 32f)
                    lineToRelative(160f, 0f)
                    lineToRelative(0f, 160f)
                    curveToRelative(0f, 17.7f, 14.3f, 32f, 32f, 32f)
                    reflectiveCurveToRelative(32f, -14.3f, 32f, -32f)
                    lineToRelative(0f, -160f)
                    lineToRelative(160f, 0f)
                    curveToRelative(17.7f, 0f, 32f, -14.3f, 32f, -32f)
                    reflectiveCurveToRelative(-14.3f, -32f, -32f, -32f)
                    lineToRelative(-160f, 0f)
                    lineToRelative(0f, -160f)
                    close()
                }
            }
        }.build()
    }

    val localFireDepartment: ImageVector by lazy {
        ImageVector.Builder(
            name = "fa-fire-flame-curved",
            defaultWidth = 24.dp,
            defaultHeight = 24.dp,
            viewportWidth = 512f,
            viewportHeight = 512f,
        ).apply {
            // The flame spans x = 0 to 384, so 64 per side centres it, as with the X.
            group(translationX = 64f) {
                path(
                    fill = SolidColor(Color(0xFF000000)),
                ) {
                    // Starts on the left side of the tip. The rising line and the curve reach the
                    // tip's top at (186.7, 0).
                    moveTo(153.6f, 29.9f)
                    lineToRelative(16f, -21.3f)
                    curveTo(173.6f, 3.2f, 180f, 0f, 186.7f, 0f)
                    curveTo(198.4f, 0f, 208f, 9.6f, 208f, 21.3f)
                    lineToRelative(0f, 22.1f)
                    curveToRelative(0f, 13.1f, 5.4f, 25.7f, 14.9f, 34.7f)
                    lineTo(307.6f, 159f)
                    curveTo(356.4f, 205.6f, 384f, 270.2f, 384f, 337.7f)
                    curveTo(384f, 434f, 306f, 512f, 209.7f, 512f)
                    // A 17.7-unit flat edge at the base joins the right side's curve, ending at
                    // (209.7, 512), to the left side's curve, starting at (192, 512).
                    lineTo(192f, 512f)
                    curveTo(86f, 512f, 0f, 426f, 0f, 320f)
                    lineToRelative(0f, -3.8f)
                    curveToRelative(0f, -48.8f, 19.4f, -95.6f, 53.9f, -130.1f)
                    lineToRelative(3.5f, -3.5f)
                    curveToRelative(4.2f, -4.2f, 10f, -6.6f, 16f, -6.6f)
                    curveToRelative(12.5f, 0f, 22.6f, 10.1f, 22.6f, 22.6f)
                    // The inner flame is a notch in this one outline, not a separate hole. The
                    // outline drops from (96, 198.6) to (96, 288), rounds through a half circle of
                    // radius 64 centred at (160, 288) to (224, 288), then climbs back through the
                    // inner curves to the start at (153.6, 29.9).
                    lineTo(96f, 288f)
                    curveToRelative(0f, 35.3f, 28.7f, 64f, 64f, 64f)
                    reflectiveCurveToRelative(64f, -28.7f, 64f, -64f)
                    lineToRelative(0f, -3.9f)
                    curveToRelative(0f, -18f, -7.2f, -35.3f, -19.9f, -48f)
                    lineToRelative(-38.6f, -38.6f)
                    curveToRelative(-24f, -24f, -37.5f, -56.7f, -37.5f, -90.7f)
                    curveToRelative(0f, -27.7f, 9f, -54.8f, 25.6f, -76.9f)
                    close()
                }
            }
        }.build()
    }
}
