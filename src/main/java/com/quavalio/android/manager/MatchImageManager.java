package com.quavalio.android.manager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.quavalio.android.Echo;

import java.util.ArrayList;

/**
 * 이미지 비율에 맞추어 예쁘게 변환해주는 클래스.
 * 
 * LinearLayout 안에 있는 자식 들의 크기를 비율에 맞게 맞춘다.
 * 
 * 이미지는 자신의 원본 크기를 기준으로 픽셀 변환해 셋팅해주고,
 * ImageView.setScaleType(ImageView.ScaleType.FIT_XY) 이 적용되게 한다.
 * 
 */
public class MatchImageManager
{
	//==========================================================================
	// METHODS
	//==========================================================================	

	/**
	 * LinearLayout 을 match 시킨다.
	 * @param rootLayout match 시킬 LinearLayout
	 */
	public void match(LinearLayout rootLayout)
	{
		// 0. 정보 수집
		Node topNode = scanNode(rootLayout);
		// Saved before step 1, which rewrites topNode.width from the children; step 2 scales the
		// result back to this width.
		int originWidth = topNode.width;
		
		// 1. 형제간 비율을 맞춘다.
		matchSiblingSize(topNode);
		
		// 2. 최상위 Layout 을 비율을 유지한채 원래 너비에 맞게 사이즈를 변경한다.
		matchRootSize(topNode, originWidth);
		
		// 3. 변경된 사이즈를 모든 View 에 적용한다.
		setNodeSize(topNode);
	}	
	
	public Node scanNode(View root)
	{
		int width = 0;
		int height = 0;
		
		if(root instanceof ImageView) {				
			// An ImageView is sized from its drawable's own pixels, not its measured size, so it
			// must have a drawable set. FIT_XY lets the image stretch to whatever size it is given
			// later.
			width = ((ImageView)root).getDrawable().getIntrinsicWidth();
			height = ((ImageView)root).getDrawable().getIntrinsicHeight();
			
			((ImageView)root).setScaleType(ImageView.ScaleType.FIT_XY);
		}					
		else {			
			// Other views must already be measured; before a measure pass these read 0.
			width = root.getMeasuredWidth();
			height = root.getMeasuredHeight();
		}
		
		Echo.i(this, "scanNode: "+root.getTag()+" / width."+width+" / height."+height);
		
		Node node;
		// Only LinearLayouts are descended into; other ViewGroups are treated as a single leaf.
		if(root instanceof LinearLayout) {
			LinearLayout wrapper = (LinearLayout)root;
			int count = wrapper.getChildCount();		
					
			node = new Node(wrapper, width, height, wrapper.getOrientation());
			
			for(int i=0 ; i<count ; i++)
			{
				View view = wrapper.getChildAt(i);
				node.addNode(scanNode(view));
			}
		}
		else {
			node = new Node(root, width, height);
		}
		
		return node;
	}

	/**
	 * 형제간 비율을 맞춘다.
	 * 
	 * 부모의 orientation 방향으로 나열된 형제뷰 사이에 비율을 맞춰준다.
	 * 비율 계산은 LayoutParams 의 margin 값을 계산하여 진행한다.
	 * 
	 */
	public void matchSiblingSize(Node root)
	{
		// 1. 모든 자식 LinearLayout 에 대해서 먼저 하위 형제뷰들의 사이즈를 지정하고 들어온다.
		for(Node node : root.childNodes) {				
			if(node.view instanceof LinearLayout) {
				matchSiblingSize(node);					
			}								
		}
		
		// 2. 뷰들의 orientation 이 수평일 때
		if(root.orientation == LinearLayout.HORIZONTAL) {
			matchHorizontalSize(root);
		}
		// 3. 뷰들의 orientation 이 수직일 때
		else if(root.orientation == LinearLayout.VERTICAL) {
			matchVerticalSize(root);
		}	
	}
	
	public void matchHorizontalSize(Node root)
	{
		ArrayList<Node> children = root.childNodes;
		
		// 1. 자식들이 없으면 그냥 리턴
		if(children.size() == 0)
			return;
		
		// 2. 정보 수집
		int totalWidth = 0;
		int totalChildMarginWidth = 0;
		int maxChildMarginHeight = 0;		
		Node firstChild = children.get(0);
		for(Node node : children) {
			// Each child must carry MarginLayoutParams, as LinearLayout children do.
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)node.view.getLayoutParams();
			int marginHeight = margins.topMargin + margins.bottomMargin; 
			
			totalChildMarginWidth += (margins.leftMargin + margins.rightMargin);
			
			if(marginHeight > maxChildMarginHeight)
				maxChildMarginHeight = marginHeight;	
			
			// 첫번째 자식 기준으로 비율을 맞춘다.
			float ratio = (float)firstChild.height / (float)node.height;			
			// Example: first child 100x50, this child 200x100 gives ratio 0.5, so this child
			// becomes 100x50. A child of height 0 gives an infinite ratio.
			matchRootSize(node, node.width * ratio);
			
			totalWidth += node.width;
		}
		
		root.width = totalWidth + totalChildMarginWidth;
		root.height = firstChild.height + maxChildMarginHeight;
		
		root.childMarginWidth = totalChildMarginWidth;
		root.childMarginHeight = maxChildMarginHeight;	
		
		Echo.i(this, "matchHorizontalSize: "+root.view.getTag()+" / width."+root.width+" / height."+root.height
				+" / childMarginWidth."+root.childMarginWidth+" / childMarginHeight."+root.childMarginHeight);	
	}
	
	public void matchVerticalSize(Node root)
	{
		ArrayList<Node> children = root.childNodes;
		
		// 1. 자식들이 없으면 그냥 리턴
		if(children.size() == 0)
			return;
		
		// 2. 정보 수집
		int totalHeight = 0;
		int maxChildMarginWidth = 0;
		int totalChildMarginHeight = 0;
		Node firstChild = children.get(0);
		for(Node node : children) {
			ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams)node.view.getLayoutParams();
			int marginWidth = margins.leftMargin + margins.rightMargin; 
			
			if(marginWidth > maxChildMarginWidth)
				maxChildMarginWidth = marginWidth;
			
			totalChildMarginHeight += (margins.topMargin + margins.bottomMargin);
			
			// 첫번째 자식 기준으로 비율을 맞춘다.
			float ratio = (float)firstChild.width / (float)node.width;			
			// Gives every child the first child's width; each height follows that child's own
			// aspect ratio.
			matchRootSize(node, node.width * ratio);
			
			totalHeight += node.height;
		}
		
		root.width = firstChild.width + maxChildMarginWidth;
		root.height = totalHeight + totalChildMarginHeight;
		
		root.childMarginWidth = maxChildMarginWidth;
		root.childMarginHeight = totalChildMarginHeight;	
		
		Echo.i(this, "matchVerticalSize: "+root.view.getTag()+" / width."+root.width+" / height."+root.height
				+" / childMarginWidth."+root.childMarginWidth+" / childMarginHeight."+root.childMarginHeight);
	}
	
	public void matchRootSize(Node root, float baseWidth)
	{	
		float ratio = baseWidth / (float)root.width;	 
		
		// Margins keep their size and only the content is scaled. Example: width 220 with 20 of
		// child margins and baseWidth 420 gives ratio 1.909, while children scale by
		// (420-20)/(220-20) = 2. The height scales its content part by the same childRatio.
		float childRatio = (baseWidth - root.childMarginWidth) / (float)(root.width- root.childMarginWidth);
		
		root.width = Math.round(baseWidth);
		root.height = Math.round((root.height - root.childMarginHeight) * childRatio) + root.childMarginHeight;
		
		Echo.i(this, "matchRootSize: "+root.view.getTag()+" / width."+root.width+" / height."+root.height
				+" / scale."+ratio+" / childScale."+childRatio);
		
		for(Node node : root.childNodes) {
			matchRootSize(node, node.width * childRatio);
		}
	}
	
	public void setNodeSize(Node root)
	{
		ViewGroup.LayoutParams params = root.view.getLayoutParams();
		// Writes final pixel sizes, replacing any match_parent or wrap_content value from the
		// layout.
		params.width = root.width;
		params.height = root.height;
		
		root.view.setLayoutParams(params);
		
		Echo.i(this, "setNodeSize: "+root.view.getTag()+" / width."+root.width+" / height."+root.height);
		
		for(Node node : root.childNodes) {	
			setNodeSize(node);
		}
	}
	
	//==========================================================================
	// INNER / ANONYMOUS CLASS
	//==========================================================================
	
	class Node
	{
		View view;
		ArrayList<Node> childNodes = new ArrayList<Node>();

		/**
		 * -1 marks a node that is not a LinearLayout, which matchSiblingSize leaves as it is.
		 */
		int orientation = -1;
		int width;
		int height;
		
		int childMarginWidth;
		int childMarginHeight;
		
		
		public Node(View view, int width, int height) {
			this.view = view;
			this.width = width;
			this.height = height;
		}
		
		public Node(View view, int width, int height, int orientation) {
			this(view, width, height);
			this.orientation = orientation;
		}
		
		public void addNode(Node node) {
			childNodes.add(node);
		}		
	}
}
