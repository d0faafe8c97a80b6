// Stand-in for the maker's ad SDK: a native feed ad; the stand-in never produces one.
package com.jalmelio.orex.open;

public class GoldNativelv2 {
}
