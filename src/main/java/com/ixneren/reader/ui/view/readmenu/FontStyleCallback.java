package com.ixneren.reader.ui.view.readmenu;

/**
 * A typeface change lays the chapter out again the same way a size change does.
 */
class FontStyleCallback extends FontChangedCallback {
}
