package app.aadc;

/**
 * Each name repeats its value, so when a value changes, rename the constant too or the name will
 * mislead.
 */
public final class ResourceIdsMain {
    /**
     * These are compile-time constants. Callers copy the values when they are built, so changing
     * any value means rebuilding every class that uses it.
     */
    public static final int id_2131427701 = 2131427701;
    /**
     * Because they are constant expressions, these can serve as case labels in switch statements.
     */
    public static final int id_2131429225 = 2131429225;
    public static final int id_2131427702 = 2131427702;
    public static final int id_2131429229 = 2131429229;
    public static final int id_2131427725 = 2131427725;
    public static final int id_2131429230 = 2131429230;
    public static final int id_2131427728 = 2131427728;
    public static final int id_2131429231 = 2131429231;
    public static final int id_2131427729 = 2131427729;
    public static final int id_2131429258 = 2131429258;
    public static final int id_2131427739 = 2131427739;
    public static final int id_2131429419 = 2131429419;
    public static final int id_2131427745 = 2131427745;
    public static final int id_2131429883 = 2131429883;
    public static final int id_2131427755 = 2131427755;
    public static final int id_2131429907 = 2131429907;
    public static final int id_2131427756 = 2131427756;
    public static final int id_2131430062 = 2131430062;
    public static final int id_2131427757 = 2131427757;
    public static final int id_2131430151 = 2131430151;
    public static final int id_2131427758 = 2131427758;
    public static final int id_2131430183 = 2131430183;
    public static final int id_2131427759 = 2131427759;
    public static final int id_2131430259 = 2131430259;
    /**
     * Declaration order carries no meaning; each constant stands alone and can be moved freely.
     */
    public static final int id_2131427510 = 2131427510;
    public static final int id_2131428805 = 2131428805;
    public static final int id_2131430881 = 2131430881;
    public static final int id_2131427602 = 2131427602;
    public static final int id_2131428867 = 2131428867;
    public static final int id_2131430882 = 2131430882;
    public static final int id_2131427605 = 2131427605;
    public static final int id_2131428868 = 2131428868;
    public static final int id_2131430939 = 2131430939;
    public static final int id_2131427606 = 2131427606;
    public static final int id_2131428986 = 2131428986;
    public static final int id_2131431004 = 2131431004;
    public static final int id_2131427607 = 2131427607;
    public static final int id_2131429013 = 2131429013;
    public static final int id_2131431066 = 2131431066;
    public static final int id_2131427608 = 2131427608;
    public static final int id_2131429017 = 2131429017;
    public static final int id_2131431118 = 2131431118;
    public static final int id_2131427609 = 2131427609;
    public static final int id_2131429028 = 2131429028;
    public static final int id_2131431228 = 2131431228;
    public static final int id_2131427610 = 2131427610;
    public static final int id_2131429029 = 2131429029;
    public static final int id_2131431346 = 2131431346;
    public static final int id_2131427611 = 2131427611;
    public static final int id_2131429030 = 2131429030;
    public static final int id_2131427612 = 2131427612;
    public static final int id_2131429031 = 2131429031;
    public static final int id_2131427613 = 2131427613;
    public static final int id_2131429033 = 2131429033;
    public static final int id_2131427614 = 2131427614;
    public static final int id_2131429034 = 2131429034;
    public static final int id_2131427615 = 2131427615;
    public static final int id_2131429100 = 2131429100;
    public static final int id_2131427616 = 2131427616;
    public static final int id_2131429154 = 2131429154;
    public static final int id_2131427620 = 2131427620;
    public static final int id_2131429162 = 2131429162;
    public static final int id_2131427624 = 2131427624;
    public static final int id_2131429169 = 2131429169;
    public static final int id_2131427632 = 2131427632;
    public static final int id_2131429175 = 2131429175;
    public static final int id_2131427652 = 2131427652;
    public static final int id_2131429212 = 2131429212;
    public static final int id_2131427653 = 2131427653;
    public static final int id_2131429217 = 2131429217;
    public static final int id_2131427657 = 2131427657;
    public static final int id_2131429218 = 2131429218;
    public static final int id_2131427658 = 2131427658;
    public static final int id_2131429219 = 2131429219;
    public static final int id_2131427668 = 2131427668;
    public static final int id_2131429220 = 2131429220;
    public static final int id_2131427673 = 2131427673;
    public static final int id_2131429221 = 2131429221;
    public static final int id_2131427675 = 2131427675;
    public static final int id_2131429222 = 2131429222;
    public static final int id_2131427676 = 2131427676;
    public static final int id_2131429223 = 2131429223;
    public static final int id_2131427682 = 2131427682;
    public static final int id_2131429224 = 2131429224;
    public static final int id_2131427760 = 2131427760;
    public static final int id_2131430290 = 2131430290;
    public static final int id_2131427789 = 2131427789;
    public static final int id_2131430322 = 2131430322;
    public static final int id_2131428136 = 2131428136;
    public static final int id_2131430323 = 2131430323;
    public static final int id_2131428137 = 2131428137;
    public static final int id_2131430334 = 2131430334;
    public static final int id_2131428138 = 2131428138;
    public static final int id_2131430356 = 2131430356;
    public static final int id_2131428139 = 2131428139;
    public static final int id_2131430417 = 2131430417;
    public static final int id_2131428141 = 2131428141;
    public static final int id_2131430466 = 2131430466;
    public static final int id_2131428345 = 2131428345;
    public static final int id_2131430521 = 2131430521;
    public static final int id_2131428386 = 2131428386;
    public static final int id_2131430563 = 2131430563;
    public static final int id_2131428446 = 2131428446;
    public static final int id_2131430640 = 2131430640;
    public static final int id_2131428519 = 2131428519;
    public static final int id_2131430641 = 2131430641;
    public static final int id_2131428569 = 2131428569;
    public static final int id_2131430645 = 2131430645;
    public static final int id_2131428766 = 2131428766;
    public static final int id_2131430724 = 2131430724;
    public static final int id_2131428804 = 2131428804;
    public static final int id_2131430739 = 2131430739;
}
