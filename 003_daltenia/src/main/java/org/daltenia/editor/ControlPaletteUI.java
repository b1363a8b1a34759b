/*
 * Builds the page bean behind the editor's control palette and wires selection in the palette to a
 * documentation popup. prepare stores the project info and listener, turns the folder arrangement
 * into a PaletteInfo of categories and enabled images, and hands it to the image palette together
 * with a selection callback. Each image carries a drag payload: an encoded map of the tag name and
 * the marshalled repository control info for that tag. Selecting an image splits its text at the
 * first colon, looks up the component at design time and shows its HTML documentation, rendered
 * through the RISC filter, as a lightweight popup. prepare must run before the palette is used.
 */
package org.daltenia.editor;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.daltenia.ccaddons.pbc.imagepalette.CCImagePalette;
import org.daltenia.ccaddons.pbc.imagepalette.CCImagePaletteBase;
import org.daltenia.ccaddons.pbc.imagepalette.logic.CategoryInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.ImageInfo;
import org.daltenia.ccaddons.pbc.imagepalette.logic.PaletteInfo;
import org.daltenia.editor.annotations.CCGenClass;
import org.daltenia.editor.reposlink.api.ReposControlInfo;
import org.daltenia.editor.reposlink.api.ReposUtils;
import org.daltenia.editor.tools.ProjectInfo;
import org.daltenia.jsfserver.elements.ComponentRepository;
import org.daltenia.jsfserver.pagebean.PageBean;
import org.daltenia.util.valuemgmt.ValueManager;

@CCGenClass(expressionBase = "#{t.ControlPaletteUI}")
public class ControlPaletteUI extends PageBean
	implements Serializable
{
	private IListener m_listener;
	
	CCImagePalette m_imagePalette = new CCImagePalette();
	
	ProjectInfo m_projectInfo;
	
	public interface IListener
		extends Serializable
	{
		
	}
	
	@Override
	public String getPageName() {
		return "/editor/controlpalette.jsp";
	}

	@Override
	public String getRootExpressionUsedInPage() {
		return "#{t.ControlPaletteUI}";
	}
	
	public void prepare(ProjectInfo projectInfo, IListener listener)
	{
		m_listener = listener;
		// Set before renderPaletteInfo, because buildDragSendForTag reads m_projectInfo for every
		// tag while the palette is being built.
		m_projectInfo = projectInfo;
		
		PaletteInfo pi = renderPaletteInfo();
		
		m_imagePalette.prepare(pi, new CCImagePaletteBase.IListener()
			{
				public void reactOnImageSelection(ImageInfo imageInfo)
				{
					// The image text holds the full tag name, as set in renderPaletteInfo, so it
					// can be passed on directly.
					showInfoForTag(imageInfo.getText());
				}
			
			});
	}
	
	public CCImagePalette getImagePalette()
	{
		return m_imagePalette;
	}
	
	private PaletteInfo renderPaletteInfo()
	{
		// Each folder becomes one category and each tag below it one image, keeping the order of
		// the returned list.
		List<ControlArrangement.FolderControls> fcs = ControlArrangement.getAllRISCFolders();
		PaletteInfo pi = new PaletteInfo();
		for (ControlArrangement.FolderControls fc : fcs)
		{
			CategoryInfo ci = new CategoryInfo();
			pi.getCategories().add(ci);
			ci.setText(fc.getFolder());
			for (String tag : fc.getBelows())
			{
				ImageInfo ii = new ImageInfo();
				ci.getImageInfos().add(ii);
				ii.setEnabled(true);
				ii.setText(tag); // later expects the text also to be the tag name --> see showInfoForTag
				ii.setImage(Logic.getImageForComponent(tag));
				ii.setDragsend(buildDragSendForTag(tag));
			}
		}
		return pi;
	}
	
	private String buildDragSendForTag(String tag)
    {
		ReposControlInfo rci = new ReposControlInfo();
		rci.setTagName(tag);
		EditorControlInitializer.intializeReposControlInfo(m_projectInfo, rci);
		
		String xml = ReposUtils.marshalReposControlInfo(rci);

		// The payload maps two fixed keys: the tag, such as "t:button", and the XML of its
		// initialized control info.
		Map<String,String> m = new HashMap();
		m.put("cceditor_control", tag);
		m.put("cceditor_control.content", xml);
	
		
		return ValueManager.encodeComplexValue(m);
    }
	
	private void showInfoForTag(String tag)
	{
		// The tag must contain a colon: "t:button" gives prefix "t" and tagNoPrefix "button",
		// while a tag without one makes substring(0, -1) throw.
		int index = tag.indexOf(':');
		String prefix = tag.substring(0, index);
		String tagNoPrefix = tag.substring(index + 1);
		
		ComponentRepository cr = ComponentRepository.getDesignTimeInstance(prefix);
		ComponentRepository.ComponentInfo ci = cr.getComponentInfo(tagNoPrefix);
		ControlScenarioFilter filter = new ControlScenarioFilterRISC();
		String html = LogicComponentDocu.renderComponentHTML(ci, filter, false);
		ControlInfoUI.openHTMLAsLightweightPopup(this, html);
	}
	
	
}
