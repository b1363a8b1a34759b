/*
 * Covers the object type tool and model. It tests creating, editing, saving and reading object
 * types through the tool's tree and property list, and how object type ids map to XML files under
 * the source folder. It also tests the model's XML round trip, filters, valid values and the list
 * mode copy. Each test opens the page host in a temporary folder holding an empty src/com/shop
 * package and a project whose source folder is src, and closes it afterwards. Popups and status
 * bar messages are read through the page host and the session access.
 */
package org.daltenia.ccaddons.dof.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.daltenia.ccaddons.dof.DOFENUMDataClass;
import org.daltenia.ccaddons.dof.DOFObjectFilter;
import org.daltenia.ccaddons.dof.DOFObjectType;
import org.daltenia.ccaddons.dof.DOFPropertyType;
import org.daltenia.ccaddons.dof.DOFValidValuesProviderDirect;
import org.daltenia.ccaddons.dof.pbc.mode.ModeList;
import org.daltenia.ccaddons.dof.ui.tool.DOFProjectInfo;
import org.daltenia.ccaddons.dof.ui.tool.DOFToolLogic;
import org.daltenia.ccaddons.dof.util.DOFJaxb;
import org.daltenia.ccaddons.dof.util.DOFRepository;
import org.daltenia.ccaddons.dof.util.DOFValidValue;
import org.daltenia.ccaddons.pbc.PageHost;
import org.daltenia.jsfserver.defaultscreens.DefaultScreens;
import org.daltenia.jsfserver.defaultscreens.ModelessPopup;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.DisplayName;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class DOFToolTest
{
    @TempDir
    Path m_tmp;

    DOFProjectInfo m_project;

    @BeforeEach
    void open() throws Exception
    {
        PageHost.open(m_tmp);
        // The empty package gives the tree a com folder to open before any object type exists.
        Files.createDirectories(m_tmp.resolve("src/com/shop"));
        // The source and web folders lie under the temporary folder, and the last argument
        // supplies the test's class loader.
        m_project = new DOFProjectInfo(m_tmp.resolve("src").toString(), m_tmp.resolve("WebContent").toString(), () -> getClass().getClassLoader());
    }

    @AfterEach
    void close()
    {
        PageHost.close();
    }

    @Test
    @DisplayName("J41 DOF tool: an object type created in a folder, given properties and saved is read back from the tree")
    void createSaveAndReadObjectType() throws Exception
    {
        List<String> saved = new ArrayList<String>();
        DOFTool tool = new DOFTool();
        // The callback records each save, so the test can check that the tool reports it once.
        tool.prepare(m_project, () -> saved.add("saved"));
        // The new-object-type dialog takes its folder from the selected tree node.
        DOFToolXMLTree.TreeNode shop = (DOFToolXMLTree.TreeNode) PageHost.openNodes(tool.getTreeUI().getTree().getRootNode(), List.of("com", "shop"));
        tool.getTreeUI().getTree().selectItem(shop);
        tool.getTreeUI().onNewAction(null);
        DOFToolXMLTreeNew dialog = (DOFToolXMLTreeNew) PageHost.popups().get(0).getPageBean();
        assertEquals("/com/shop/", dialog.getFolder());
        dialog.setId("Customer");
        // OK with a valid id closes the dialog, writes the file into the package folder and loads
        // the new type, whose id is the package plus the entered id.
        dialog.onOkAction(null);

        assertTrue(PageHost.popups().isEmpty());
        assertTrue(Files.exists(m_tmp.resolve("src/com/shop/DOFObjectType.Customer.xml")));
        assertEquals("com.shop.Customer", tool.getObjectType().getId());
        // Three new properties are added; removing the second leaves two, and the one now second
        // is made a DATE.
        tool.onNewPropertyAction(null);
        tool.onNewPropertyAction(null);
        tool.onNewPropertyAction(null);
        tool.getProperties().selectItem(tool.getProperties().getItems().get(1));
        tool.onRemovePropertyAction(null);
        tool.getProperties().getItems().get(1).getPropertyType().defineDataClass(DOFENUMDataClass.DATE);
        // Save runs the callback once and puts a success message first in the status bar.
        tool.onSaveAction(null);
        assertEquals(List.of("saved"), saved);
        assertEquals("SUCCESS: Object type com.shop.Customer was saved.", DefaultScreens.getSessionAccess().getStatusbar().getMessages().get(0).toString());

        // A second tool, with no save callback, reads back what was saved when the Customer row is
        // selected.
        DOFTool again = new DOFTool();
        again.prepare(m_project, null);
        PageHost.openNodes(again.getTreeUI().getTree().getRootNode(), List.of("com", "shop", "Customer")).onRowSelect();
        DOFObjectType read = again.getObjectType();
        // The name was filled in when the type was created; the test never sets it.
        assertEquals("Text for com.shop.Customer", read.getName());
        List<String> properties = new ArrayList<String>();
        for (DOFTool.PropertyItem item : again.getProperties().getItems())
            properties.add(item.getPropertyType().getId() + " " + item.getPropertyType().readDataClass());
        // New properties are numbered property1, property2, property3 and default to STRING;
        // property2 was removed.
        assertEquals(List.of("property1 STRING", "property3 DATE"), properties);
    }

    @Test
    @DisplayName("J41 object type files: names map to package folders both ways, the tree shows only object type files, a new id must be a simple name")
    void objectTypeFiles() throws Exception
    {
        // A dotted name maps to a DOFObjectType.<simple id>.xml file in the package folder under
        // src and back again; a name without dots maps to src itself.
        File file = DOFToolLogic.getFileForObjectTypeName(m_project, "com.shop.Order");
        assertEquals(m_tmp.resolve("src/com/shop/DOFObjectType.Order.xml").toFile(), file);
        assertEquals("com.shop.Order", DOFToolLogic.getObjectTypeNameFromFile(m_project, file));
        File topLevel = DOFToolLogic.getFileForObjectTypeName(m_project, "Country");
        assertEquals(m_tmp.resolve("src/DOFObjectType.Country.xml").toFile(), topLevel);
        assertEquals("Country", DOFToolLogic.getObjectTypeNameFromFile(m_project, topLevel));

        DOFObjectType country = new DOFObjectType();
        country.setId("Country");
        // Country is saved at top level next to a Java file, which the tree must leave out.
        DOFRepository.designTimeInstance(m_project).saveObjectType(country);
        Files.writeString(m_tmp.resolve("src/Country.java"), "class Country {}");
        DOFToolXMLTree tree = new DOFToolXMLTree();
        List<String> opened = new ArrayList<String>();
        // The listener records each call so the test can see which tree events reach it.
        tree.prepare(m_project, new DOFToolXMLTree.IListener()
        {
            public void reactOnXMLFileSelection(String filename)
            {
                opened.add("selected " + new File(filename).getName());
            }

            public void reactOnXMLFileExecution(String filename)
            {
                opened.add("executed " + new File(filename).getName());
            }

            public void reactOnObjectTypeCreation(String objectTypeId)
            {
                opened.add("created " + objectTypeId);
            }
        });
        List<String> rows = new ArrayList<String>();
        for (DOFToolXMLTree.TreeNode node : tree.getTree().getRows())
            rows.add(node.getText());
        // The rows show the com folder and Country's object type file by its id; Country.java is
        // not shown.
        assertEquals(List.of("com", "Country"), rows);
        tree.getTree().getRows().get(1).onRowExecute();
        tree.getTree().getRows().get(0).onRowSelect();
        // Executing the Country row reaches the listener with its file name; selecting the com
        // folder row reports nothing.
        assertEquals(List.of("executed DOFObjectType.Country.xml"), opened);

        tree.onNewAction(null);
        ModelessPopup dialogPopup = PageHost.popups().get(0);
        DOFToolXMLTreeNew dialog = (DOFToolXMLTreeNew) dialogPopup.getPageBean();
        // The dialog's folder is empty here, so the new type will be top level.
        assertEquals("", dialog.getFolder());
        dialog.setId("2nd order");
        // An id not made only of letters, digits and underscore is refused with an alert, and the
        // dialog stays open.
        dialog.onOkAction(null);
        assertEquals("ALERT: Please define an id made of letters, digits and '_'.", DefaultScreens.getSessionAccess().getStatusbar().getMessages().get(0).toString());
        assertTrue(dialogPopup.isOpened());
        dialog.setId("Region");
        // A valid id closes the dialog and reports the new id, without a package, to the listener.
        dialog.onOkAction(null);
        assertEquals(List.of("executed DOFObjectType.Country.xml", "created Region"), opened);
        assertFalse(dialogPopup.isOpened());
        // Reading an id that has no file fails with an Error.
        assertThrows(Error.class, () -> DOFRepository.designTimeInstance(m_project).readObjectType("com.shop.Unknown", false));
    }

    @Test
    @DisplayName("J41 object type model: properties, key order and detail sequence survive the XML; filters, valid values and list mode hold what is set")
    void objectTypeModel()
    {
        DOFObjectType order = new DOFObjectType();
        order.setId("com.shop.Order");
        // number and branch are keys; customer refers to another object type.
        order.getProperties().add(property("number", DOFENUMDataClass.LONG, true));
        order.getProperties().add(property("customer", DOFENUMDataClass.DOFINSTANCE, false));
        order.getProperties().add(property("branch", DOFENUMDataClass.STRING, true));
        order.getProperties().get(1).setObjectTypeId("com.shop.Customer");
        order.getDetailRendering().defineSequence(List.of("number", "customer"));
        DOFRepository repository = DOFRepository.designTimeInstance(m_project);
        // The type is saved and read back through the repository, so the checks below test the XML
        // round trip.
        repository.saveObjectType(order);

        DOFObjectType read = repository.readObjectType("com.shop.Order", false);
        // The key properties come back as branch then number, not in the order they were added.
        assertEquals(List.of("branch", "number"), read.findKeyPropertyTypes().stream().map(DOFPropertyType::getId).toList());
        assertEquals(List.of("number", "customer"), read.getDetailRendering().readSequence());
        assertFalse(read.findPropertyType("customer").checkIfSimpleProperty());
        assertEquals("com.shop.Customer", read.findPropertyType("customer").getObjectTypeId());
        // The lookup with false returns null for an unknown id, while the one-argument lookup
        // throws an Error.
        assertNull(read.findPropertyType("missing", false));
        assertThrows(Error.class, () -> read.findPropertyType("missing"));

        DOFObjectFilter filter = new DOFObjectFilter(read);
        assertTrue(filter.isEmpty());
        // Filter items are suppliers of text; two items for the same property are joined with ",
        // ".
        filter.addPropertyFilterItem(read.findPropertyType("branch"), () -> "= Berlin");
        filter.addPropertyFilterItem(read.findPropertyType("branch"), () -> "= Paris");
        assertEquals("= Berlin, = Paris", filter.getFilterText(read.findPropertyType("branch")));
        // A property with no items gives empty text, and removing a property's items empties the
        // filter again.
        assertEquals("", filter.getFilterText(read.findPropertyType("number")));
        filter.removePropertyFilterItemsForProperty(read.findPropertyType("branch"));
        assertTrue(filter.isEmpty());

        DOFValidValuesProviderDirect provider = new DOFValidValuesProviderDirect();
        provider.setId("status");
        for (String value : new String[] { "O", "C" })
        {
            DOFValidValue vv = new DOFValidValue();
            vv.setValue(value);
            vv.setText(value.equals("O") ? "Open" : "Closed");
            provider.getValues().add(vv);
        }
        // The provider goes through a JAXB marshal and unmarshal; for the number property its
        // values come back in insertion order with their texts.
        DOFValidValuesProviderDirect readProvider = (DOFValidValuesProviderDirect) DOFJaxb.unmarshalObject(DOFJaxb.marshalObject(provider),
            DOFValidValuesProviderDirect.class);
        assertEquals(List.of("O Open", "C Closed"), readProvider.findValidValues(null, read.findPropertyType("number")).stream()
            .map(vv -> vv.getValue() + " " + vv.getText()).toList());

        ModeList mode = new ModeList();
        mode.setItemsEditable(true);
        mode.setGridSbVisibleAmount(10);
        mode.setShowFooter(true);
        // The copy constructor carries the three values that were set; showHeader, never set,
        // reads true.
        ModeList copy = new ModeList(mode);
        assertEquals(List.of(true, 10, true, true), List.of(copy.getItemsEditable(), copy.getGridSbVisibleAmount(), copy.getShowFooter(), copy.getShowHeader()));
    }

    @Test
    @DisplayName("J41 object type model: a property added after a lookup is found and listed among the keys")
    void propertyAddedAfterLookup()
    {
        DOFObjectType order = new DOFObjectType();
        order.getProperties().add(property("number", DOFENUMDataClass.LONG, true));
        // The first lookup comes before branch exists; branch must still be found afterwards and
        // counted as a key.
        order.findPropertyType("number");
        order.getProperties().add(property("branch", DOFENUMDataClass.STRING, true));
        assertEquals("branch", order.findPropertyType("branch").getId());
        assertEquals(List.of("branch", "number"), order.findKeyPropertyTypes().stream().map(DOFPropertyType::getId).toList());
    }

    /**
     * Builds a property with its id, data class and key flag set.
     */
    private static DOFPropertyType property(String id, DOFENUMDataClass dataClass, boolean key)
    {
        DOFPropertyType result = new DOFPropertyType();
        result.setId(id);
        result.defineDataClass(dataClass);
        result.setKey(key);
        return result;
    }
}
