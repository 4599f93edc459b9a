/*
 * Lists program jar files found in a fixed local folder so that chosen versions can be started in
 * offline mode. At initialization each file name not starting with START is parsed into a Version,
 * and names that fail to parse are skipped. Each Version becomes a map-backed table row with
 * image, product and version columns, and an identity map ties every row back to its Version. The
 * open action looks each selected row up in that map and launches its jar as a separate java
 * process with -Xoffline.
 */
package hmi.apps.deviceBrowser.controller;

import hmi.apps.deviceBrowser.model.Version;
import hmi.common.utils.exelauncher.StdInOutExeLauncher;

import java.io.File;
import java.io.FileFilter;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.TableCell;
import javafx.scene.control.TableColumn;
import javafx.scene.control.TableView;
import javafx.scene.control.cell.MapValueFactory;
import javafx.scene.control.cell.TextFieldTableCell;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.util.Callback;
import javafx.util.StringConverter;

/**
 * FXML Controller class
 */
public class OfflinePaneController implements Initializable
{

    @FXML
    private Button openButton;
    /**
     * Raw table whose items are the row maps built by generateDataInMap.
     */
    @FXML
    private TableView tableView;
    private List<Version> availVersions = new ArrayList<Version>();
    
    @FXML
    private TableColumn<Map, String> imageCol;
    @FXML
    private TableColumn<Map, String> productCol;
    @FXML
    private TableColumn<Map, String> versionCol;
    
    /** Product name prefix to image file name. */
    private static final String[][] IMAGE_MAP = new String[][] 
    {
        {"pm",   "ms4128-5.png"},
        {"m4002",   "mach4002-48-4g.png"},
        {"mice",   "ms30-08.png"},
        {"rsr",   "rs-rugged.png"},
        {"rsp",   "rsp.png"},
        {"msp",   "MSP.png"},
        {"rs",   "rs-24.png"},
        {"om",   "octopus-8m.png"},
        {"eagle",   "eagle_ruggedized.png"},
        {"mar",   "mar.png"},
        {"m1000",   "mar.png"},
        {"m100",   "mach100.png"},
        {"os",   "octopus-8m.png"},
        {"oct",   "octopus-8m.png"},
        {"ees",   "ees.png"}
    };
    
    /**
     * Keys of each row map; each column's MapValueFactory reads a row by one of these keys.
     */
    private static final String ImageMapKey = "A";
    private static final String ProductMapKey = "B";
    private static final String VersionMapKey = "C";

    /**
     * Same list object as the table's items, so replacing its contents refills the table.
     */
    private ObservableList<Map> tableData;
    /** The version of each row, by the row's identity, so that sorting the table does not matter. */
    private final Map<Map, Version> rowVersions = new IdentityHashMap<>();

    public static final String EAGLE_ICON= "eagle_ruggedized.png";
    public static final String OCTOPUS_ICON = "octopus-8m.png";
    public static final String IHIVISION_ICON = "ihivision.png";
    public static final String RAILSWITCHRUGGED_ICON = "rs-rugged.png";
    public static final String RAILSWITCH_ICON = "rs-24.png";
    public static final String POWERMICE_ICON = "ms4128-5.png";
    public static final String MACH4000_ICON = "mach4002-48-4g.png";
    public static final String MICE_ICON = "ms30-08.png";
    public static final String MACHRUGGEDSWITCH_ICON = "mar.png";
    public static final String RSP_ICON = "rsp.png";
    public static final String MSP_ICON = "MSP.png";
    public static final String MACH3000_ICON = "mach3002.png";
    public static final String EES_ICON = "ees.png";
    public static final String RS2_ICON= "rs2.png";
    public static final String MACH100_ICON = "mach100.png";


    /**
     * Initializes the controller class.
     */
    @Override
    public void initialize(URL url, ResourceBundle rb)
    {
        // Keeps the table's own item list, so setAll at the end of initialize updates the table
        // directly.
        tableData = tableView.getItems();
        imageCol.setCellValueFactory(new MapValueFactory(ImageMapKey));
        productCol.setCellValueFactory(new MapValueFactory(ProductMapKey));
        versionCol.setCellValueFactory(new MapValueFactory(VersionMapKey));
        // Multiple selection lets open start several versions with one click.
        tableView.getSelectionModel().setSelectionMode(SelectionMode.MULTIPLE);
        
    
        Callback MapCellFactory = new Callback<TableColumn<Map, String>, TableCell<Map, String>>()
        {
            @Override
            public TableCell call(TableColumn p)
            {
                TextFieldTableCell cell = new TextFieldTableCell(new StringConverter()
                {
                    @Override
                    public String toString(Object t)
                    {
                        return t.toString();
                    }
                    
                    @Override
                    public Object fromString(String string)
                    {
                        return string;
                    }
                });
                
                return cell;
            }
        };
        // Image cells show the resource named by the row's image path; a null path, from a product
        // with no IMAGE_MAP match, leaves the cell without a graphic.
        imageCol.setCellFactory(new Callback<TableColumn<Map, String>, TableCell<Map, String>>()
        {
            @Override
            public TableCell<Map, String> call(TableColumn<Map,String> p)
            {
                TableCell<Map, String> cell = new TableCell<Map, String>()
                {
                    @Override
                    protected void updateItem(String item, boolean empty)
                    {
                        if(item != null)
                        {
                            ImageView imageview = new ImageView();
                            // The path starts with a slash, so getResourceAsStream on the
                            // anonymous cell class resolves it from the classpath root.
                            imageview.setImage(new Image(getClass().getResourceAsStream(item)));
                            this.setGraphic(imageview);
                        }        
                    }
                };
                
                return cell;
            }
        });
        
        tableData.setAll(generateDataInMap());
    }

    private ObservableList<Map> generateDataInMap()
    {
        File f = new File("c:/tmp");
        if (!f.exists())
        {
            System.out.println("Directory  c:/tmp does not exist for offline jarfiles");
        }
        File[] jars = f.listFiles(new FileFilter()
        {
            @Override
            public boolean accept(File pathname)
            {
                // Only names starting with START are left out; every other entry, directories and
                // non-jar files included, is handed to Version parsing.
                return !pathname.getName().startsWith("START");
            }
        });
        // Versions are appended to availVersions without clearing it, so a second call adds the
        // same files again. A missing folder gives no rows.
        for (File jar : jars == null ? new File[0] : jars)
        {
            try
            {
                // Names that Version rejects with IllegalArgumentException are printed and
                // skipped, so one bad file does not stop the scan.
                availVersions.add(Version.createFromFileName(jar.getName()));
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }          
        // Row i of the result describes availVersions.get(i); rowVersions maps it back for open().
        ObservableList<Map> allData = FXCollections.observableArrayList();
        for (int i =0; i< availVersions.size(); i++)
        {
            Map<String, String > dataRow = new HashMap<String, String >();
            String product = availVersions.get(i).getProduct();
            String imageFileName= null;
            // The first matching prefix wins, so longer prefixes must stay ahead of shorter ones:
            // "rsr" is tried before "rs" and "m1000" before "m100". For example product "rsp20"
            // fails pm, m4002, mice and rsr, then matches rsp and never reaches rs.
            for (int j=0; j< IMAGE_MAP.length ; j++)
            {
                String[] mapping = IMAGE_MAP[j];
                if (product.startsWith(mapping[0]))
                {
                    imageFileName =  mapping[1];
                    break;
                }
            }                    
            // A product without a prefix match gets a null image entry, which the image cell
            // factory skips.
            dataRow.put(ImageMapKey, imageFileName == null ? null : "/hmi/products/apps/hiview/images/"+imageFileName);
            // Registering the row before its remaining put calls works because this map compares
            // keys by identity; a hash-based map would lose the entry once the row's contents, and
            // thus its hash, change.
            rowVersions.put(dataRow, availVersions.get(i));
            dataRow.put(ProductMapKey, availVersions.get(i).getProduct());
            // Version text is major.minor.bugfix, for example 5.1.3.
            dataRow.put(VersionMapKey, availVersions.get(i).getMajor()+"."+availVersions.get(i).getMinor()+"."+availVersions.get(i).getBugfix());
            allData.add(dataRow);
        }
        return allData;        
    }

    @FXML
    private void open(ActionEvent event)
    {
        // starts each selected version as a new offline process
        for (Object row : tableView.getSelectionModel().getSelectedItems())
        {
            try
            {
                // Selected items are the same map objects stored in rowVersions while the table
                // was filled, so the identity lookup finds them.
                Version version = rowVersions.get(row);
                // Printed form of the command only; the launcher gets the parts as separate
                // arguments, so a file name with spaces stays one argument.
                String cmd = "java -jar c:/tmp/"+version.getFileName() + " -Xoffline";
                System.out.println(cmd);
                StdInOutExeLauncher 
                       launcher = new StdInOutExeLauncher(new String[] {"java", "-jar", "c:/tmp/"+version.getFileName(), "-Xoffline"});
                launcher.start();
            }
            catch (Exception ex)
            {
                // A failed launch is printed and the loop goes on with the next selected row.
                ex.printStackTrace();
            }
        }
    }

}
