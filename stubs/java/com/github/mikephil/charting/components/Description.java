// Stand-in for MPAndroidChart 3.1 Description. The app only switches it off, so it is not drawn.
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
