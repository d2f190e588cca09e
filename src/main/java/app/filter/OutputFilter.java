package app.filter;

import cn.garlavik.ezfilter.core.FilterRender;

/**
 * The last filter of the glitch pipeline: it draws the picture as it comes, to the output.
 */
public class OutputFilter extends FilterRender {
}
