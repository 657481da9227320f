/*
 * Horizontal pager: each child is measured at the container's own size and laid side by side, and
 * the view scrolls to currentPage times its width. Touch moves drag the content. On release, a
 * fast fling steps one page; otherwise the view snaps to the nearest page, animated by a Scroller
 * that computeScroll advances frame by frame. A listener is told the new page index.
 */
package com.zalvitro.ehomecontroller;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

public class ScrollLayout extends ViewGroup{
	
    private Scroller scroller;
    private VelocityTracker velocityTracker;
    private int currentPage=0;
	
    /**
     * 0 while idle, 1 while a horizontal drag or a running animation owns the gesture.
     */
    private int touchState=0;
    private float lastX;
    private int touchSlop;
    public ScrollLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);  
	pageListener=null;
    }
	
    public ScrollLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  
        scroller=new Scroller(context);
        currentPage=0;
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop(); 
	pageListener=null;
    }		
    /**
     * Clamps the page to the child range and makes it current. The animation takes 2 ms per pixel,
     * so 480 px takes 960 ms. When the view is already there, no animation starts.
     */
    private void scrollToPage(int page)
    {
        page=Math.max(0, Math.min(page, getChildCount()-1));
        currentPage=page;

        if (getScrollX() !=(getWidth()*page))
	    {
		final int delta=(getWidth()*page)-getScrollX(); 
		scroller.startScroll(getScrollX(), 0,
				     delta, 0, Math.abs(delta)*2);
		invalidate();
	    }
    } 

    // stop scrolling mechanism so can be modified
    public final void abortScroll()
    {
	if(!scroller.isFinished())
	    {
		scroller.abortAnimation();
		scroller.forceFinished(true);
	    }
    }

    // if need to set current page manually
    public final void setCurrentPage(int value)
    { currentPage=value; }

    public final void setPageListener(IndexSelectionListener listener)
    { pageListener=listener; }

    private IndexSelectionListener pageListener;
 
    /**
     * Jumps to currentPage with no animation, for use after setCurrentPage.
     */
    public final void snapToPage()
    {
	scrollTo(currentPage*getWidth(), 0);
    }

    public final int getCurrentPage()
    { return currentPage; }

    /**
     * Called while drawing; each call moves to the scroller's current position and asks for
     * another frame until the animation ends.
     */
    public void computeScroll() {
        if (scroller.computeScrollOffset())
	    {
		scrollTo(scroller.getCurrX(), scroller.getCurrY());  
		postInvalidate();  
	    }  
    }  		

    public final void finishScroll()
    {
	if(!scroller.isFinished())
	    {
		scroller.forceFinished(true);  
		Log.d("EHOME", "finished scroll");
	    }
    }

    @Override  
	public boolean onInterceptTouchEvent(MotionEvent ev)
    {  
	boolean result=true;

	final int action=ev.getAction();  
	if((action==MotionEvent.ACTION_MOVE) &&
	   (touchState!=0))
	    result=true;
	else
	    {
		final float x=ev.getX();  
		switch (action)
		    {  
		    case MotionEvent.ACTION_DOWN:  
			lastX=x;  
			// A touch that lands during an animation is taken by this view rather than by the
			// child.
			touchState=scroller.isFinished()?0:1;  
			break;  
		    case MotionEvent.ACTION_CANCEL:  
		    case MotionEvent.ACTION_UP:  
			touchState=0;  
			break;  
		    case MotionEvent.ACTION_MOVE:  
			final int xDiff=(int)Math.abs(lastX-x);  
			if(xDiff>touchSlop)  
			    touchState=1;  
			break;  
		    }  

		// Returning true takes the rest of the gesture from the child under the finger once
		// horizontal travel passes touchSlop.
		result=(touchState==0)?false:true;
	    }
	return result;  
    }  

    @Override  
	protected void onLayout(boolean changed, int l, int t,
				int r, int b)  
    {  
	int left=0;  
	final int count=getChildCount();

	// Children sit left to right with no gaps, each at its measured width; GONE children take no
	// space.
	for(int i=0;i<count;i++)
	    {
		final View child=getChildAt(i);  
		if (child.getVisibility()!=View.GONE)
		    {
			final int childWidth=child.getMeasuredWidth();  
			child.layout(left, 0, left+childWidth,
				     child.getMeasuredHeight());  
			left+=childWidth;
		    }
	    }
    }  

    @Override  
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  
    {  
	super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	final int width=MeasureSpec.getSize(widthMeasureSpec);  

	final int count=getChildCount();  
	for (int i=0;i<count;i++)
	    {
		final View child=getChildAt(i);  
		// Measuring each child with this view's own spec makes every page as wide as the pager.
		child.measure(widthMeasureSpec, heightMeasureSpec);  
	    }  

	// Resets to the first page when currentPage is past the last child, then realigns the scroll
	// so a width change keeps the page in view.
	if(currentPage>getChildCount()-1)
	    currentPage=0;
	scrollTo(currentPage*width, 0);  
    }  
    
    
    @Override  
	public boolean onTouchEvent(MotionEvent ev){
	if(velocityTracker==null)
	    velocityTracker=VelocityTracker.obtain();
	velocityTracker.addMovement(ev);               
	final int action=ev.getAction();  
	final float x=ev.getX();   
	float deltaX=0;
	switch (action)
	    {
	    case MotionEvent.ACTION_DOWN:  
		lastX=x;  
		break;  
	    case MotionEvent.ACTION_MOVE:  
		// Moving the finger left gives a positive delta and scrolls toward later pages.
		deltaX=lastX-x;  
		lastX=x;  
		scrollBy((int)deltaX, 0);  
		break;          
	    case MotionEvent.ACTION_UP:  
		final VelocityTracker velocityTracker=this.velocityTracker;                   
		// Velocity in pixels per second; a positive value means the finger moved right.
		velocityTracker.computeCurrentVelocity(1000);   
		int velocityX=(int)velocityTracker.getXVelocity();   
  
		// A rightward fling faster than 600 goes back a page and a leftward one goes forward; on
		// the first or last page, such a fling falls through to the nearest-page snap.
		if (velocityX>600 &&
		    currentPage>0)
		    {
			if(currentPage>0)
			    {
				currentPage--;
				scrollToPage(currentPage);
				if(pageListener!=null)
				    pageListener.onItemSelected(currentPage);
			    }
		    }
		else
		    if (velocityX<-600 &&
			currentPage<getChildCount()-1)
			{
			    currentPage++;
			    scrollToPage(currentPage);
			    if(pageListener!=null)
				pageListener.onItemSelected(currentPage);
			}
		    else
			{
			    int width=getWidth();
			    // Rounds to the nearest page: width 480 and scrollX 700 give (700 + 240) / 480 =
			    // 1.
			    int whichScreen=(getScrollX()+width/2)/width;
			    if (whichScreen>=getChildCount())
				{
				    whichScreen=getChildCount()-1; 
				}

			    // Here the listener hears only of an actual page change, while the fling branches
			    // above always notify it.
			    if(currentPage!=whichScreen && pageListener!=null)
				pageListener.onItemSelected(whichScreen);
			    scrollToPage(whichScreen); 
			}

		if(this.velocityTracker!=null)
		    {
			this.velocityTracker.recycle();  
			this.velocityTracker=null;
		    }
		touchState=0;  
		break;  
	    case MotionEvent.ACTION_CANCEL:
		touchState=0;  
		break;
	    }  
      
	return true;  
    }  
}
