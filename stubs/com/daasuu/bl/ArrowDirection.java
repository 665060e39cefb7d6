// Stand-in for BubbleLayout (com.daasuu:BubbleLayout, jcenter/JitPack only, not served here): the side the arrow is on.
package com.daasuu.bl;

public enum ArrowDirection {
    LEFT, RIGHT, TOP, BOTTOM
}
