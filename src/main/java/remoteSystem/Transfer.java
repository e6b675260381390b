package remoteSystem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

// Oberflächenklasse für "Transfers".

/**
 * Modul Transfer.
 * <br><br>Das Modul Transfer stellt Dateiübertragungen dar.
 *
 */
public class Transfer extends EselNet {
	private static final long serialVersionUID = 1L;

	// Liste der Downloads.
    private static LinkedList dlFile = new LinkedList();
    // Liste der Uploads.
    private static LinkedList ulFile = new LinkedList();

    // Ein Tablemodel für die Downloads.
    private DlTableModel tmDl;
    // Ein Tablemodel für die Uploads.
    private UlTableModel tmUl;

    // Eine ScorllPane in die die TablePane eingebunden ist.
    private JScrollPane scrollPane;
    // Ein Panel, welches beliebig erweitert werden kann um Transferdaten
    // aufzunehmen.
    private JPanel tablePane = new JPanel();

    // Eine Tabelle zur Darstellung der Downloads.
    private JTable tableDl;
    // Eine Tablle zur Darstellung der Uploads.
    private JTable tableUl;

    // JTableHeader für die Downloads.
    private JTableHeader thDl;
    // JTableHeader für die Uploads.
    private JTableHeader thUl;

    // "Downloads:" JLabel.
    private JLabel labDl = new JLabel("Downloads:   0", new ImageIcon(
            getClass().getResource("arrow_down.gif")), SwingConstants.LEFT);
    // "Uploads:" JLabel.
    private JLabel labUl = new JLabel("Uploads:   0", new ImageIcon(getClass()
            .getResource("arrow_up.gif")), SwingConstants.LEFT);

    /**
     * Konstruktor. (Transfer)
     * <br><br>
     * Es werden alle Elemente des Moduls angelegt und formatiert und fertig zur Anzeige in der GUI vorbereitet.
     *
     */
    public Transfer() {
        setLayout(new BorderLayout());

        scrollPane = new JScrollPane(tablePane);

        // Einrichten eines tablePane, welches die ScrollPane ausfüllt, und so gedehnt
        // werden kann um alle Elemente aufzunehmen.
        SpringLayout tableLayout = new SpringLayout();
        tablePane.setLayout(tableLayout);
        // The width of 1266 is shared by the pane and both tables, so the horizontal scrollbar
        // appears once the viewport is narrower. The height of 1 is only a start value; setTPSize
        // sets the real height from the row counts.
        tablePane.setPreferredSize(new Dimension(1266, 1));

        // Table für die Downloads.
        tmDl = new DlTableModel();
        tableDl = new JTable(tmDl);
        // The table is not laid out yet, so getHeight() is 0 here. setTPSize gives the table its
        // height later.
        tableDl.setPreferredSize(new Dimension(1266, tableDl.getHeight()));
        // Table für die Uploads.
        tmUl = new UlTableModel();
        tableUl = new JTable(tmUl);
        tableUl.setPreferredSize(new Dimension(1266, tableUl.getHeight()));
        tableDl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tableUl.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        scrollPane
        .setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        scrollPane
        .setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        tableDl.setFont(new Font("Verdana", Font.PLAIN, 12));
        tableUl.setFont(new Font("Verdana", Font.PLAIN, 12));

        // TableHeader.
        thDl = tableDl.getTableHeader();
        thUl = tableUl.getTableHeader();
        thDl.setFont(new Font("Verdana", Font.PLAIN, 12));
        thUl.setFont(new Font("Verdana", Font.PLAIN, 12));

        // Abstände der TableHeader.
        thDl.getColumnModel().getColumn(0).setPreferredWidth(25);
        // These indexes require at least 9 columns in the download model and 7 in the upload
        // model; getColumn throws for a missing index. The widths add up to 855 and 810, below
        // 1266, and are only preferred sizes.
        thDl.getColumnModel().getColumn(1).setPreferredWidth(400);
        thDl.getColumnModel().getColumn(2).setPreferredWidth(175);
        thDl.getColumnModel().getColumn(3).setPreferredWidth(25);
        thDl.getColumnModel().getColumn(4).setPreferredWidth(45);
        thDl.getColumnModel().getColumn(5).setPreferredWidth(45);
        thDl.getColumnModel().getColumn(6).setPreferredWidth(50);
        thDl.getColumnModel().getColumn(7).setPreferredWidth(40);
        thDl.getColumnModel().getColumn(8).setPreferredWidth(50);

        thUl.getColumnModel().getColumn(0).setPreferredWidth(400);
        thUl.getColumnModel().getColumn(1).setPreferredWidth(130);
        thUl.getColumnModel().getColumn(2).setPreferredWidth(60);
        thUl.getColumnModel().getColumn(3).setPreferredWidth(30);
        thUl.getColumnModel().getColumn(4).setPreferredWidth(70);
        thUl.getColumnModel().getColumn(5).setPreferredWidth(70);
        thUl.getColumnModel().getColumn(6).setPreferredWidth(50);

        // Alle Elemente werden in die Hauptpane und die Tablepane geladen.
        add(scrollPane);
        tablePane.add(labDl);
        // The headers are added as separate components. A JTable shows its header by itself only
        // inside a JScrollPane viewport, and here the tables sit in a plain panel.
        tablePane.add(thDl);
        tablePane.add(tableDl);
        tablePane.add(labUl);
        tablePane.add(thUl);
        tablePane.add(tableUl);

        // Headers have a fixed height of 18. setTPSize reads it back through getHeight() once they
        // are laid out.
        thDl.setPreferredSize(new Dimension(1266, 18));
        thUl.setPreferredSize(new Dimension(1266, 18));

        // Each component sits 3 px from the left edge and 3 px below the one above: download
        // label, header and table, then the same for uploads. Moving an element means updating the
        // NORTH constraint of the one that follows it. Each header ends where its table ends.
        tableLayout.putConstraint(SpringLayout.WEST, labDl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, labDl, 3, SpringLayout.NORTH, tablePane);

        tableLayout.putConstraint(SpringLayout.WEST, thDl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, thDl, 3, SpringLayout.SOUTH, labDl);
        tableLayout.putConstraint(SpringLayout.EAST, thDl, 0, SpringLayout.EAST, tableDl);

        tableLayout.putConstraint(SpringLayout.WEST, tableDl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, tableDl, 3, SpringLayout.SOUTH, thDl);

        tableLayout.putConstraint(SpringLayout.WEST, labUl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, labUl, 3, SpringLayout.SOUTH, tableDl);

        tableLayout.putConstraint(SpringLayout.WEST, thUl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, thUl, 3, SpringLayout.SOUTH, labUl);
        tableLayout.putConstraint(SpringLayout.EAST, thUl, 0, SpringLayout.EAST, tableUl);

        tableLayout.putConstraint(SpringLayout.WEST, tableUl, 3, SpringLayout.WEST, tablePane);
        tableLayout.putConstraint(SpringLayout.NORTH, tableUl, 3, SpringLayout.SOUTH, thUl);

        // Die Sortierung der DownloadTable kann sich verändern wenn ein Table Header gedrückt wird.
        thDl.addMouseListener(new MouseListener() {
            /**
             * Wenn ein Mausbutton gedrückt wird.
             * <br><br>
             * Die Sortierspalte der DownloadTabelle wird angepasst und die Darstellung der Tabelle geändert.
             */
            public void mouseClicked(MouseEvent me) {
                // columnAtPoint gives a view index. Converting it to the model index keeps sorting
                // right after columns are dragged. Outside any column both calls yield -1, which
                // is passed on to the model.
                int col = tableDl.columnAtPoint(new Point(me.getX(), me.getY()));
                col = tableDl.convertColumnIndexToModel(col);
                // Clicking the current sort column flips the direction. Any other column becomes
                // the new sort column.
                if (col == tmDl.getSortCol()) {
                    tmDl.toggleInv();
                } else {
                    tmDl.setSortCol(col);
                }
                tmDl.fireTableDataChanged();
            }
            
            public void mousePressed(MouseEvent me) {
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }
        });

        // Die Sortierung der UploadTable kann sich verändern wenn ein Table Header gedrückt wird.
        thUl.addMouseListener(new MouseListener() {
            /**
             * Wenn ein Mausbutton gedrückt wird.
             * <br><br>
             * Die Sortierspalte der UploadTabelle wird angepasst und die Darstellung der Tabelle geändert.
             */
            public void mouseClicked(MouseEvent me) {
                // Same rule as for the download header.
                int col = tableUl.columnAtPoint(new Point(me.getX(), me.getY()));
                col = tableUl.convertColumnIndexToModel(col);
                if (col == tmUl.getSortCol()) {
                    tmUl.toggleInv();
                    tmUl.fireTableDataChanged();
                } else {
                    tmUl.setSortCol(col);
                    tmUl.fireTableDataChanged();
                }
            }

            public void mousePressed(MouseEvent me) {
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }
        });

        // DownloadListe mit farblich Progressbalken darstellen.
        tableDl.setDefaultRenderer(Object.class, new DlRenderer());
        // UploadListe mit eigenem Renderer darstellen.
        tableUl.setDefaultRenderer(Object.class, new UlRenderer());

        // Popupmenü.
        /**
         * Wenn ein Mausbutton gedrückt wird.
         * <br><br>
         * Bei Rechtsklick auf die Downloadtabelle erscheint ein Popup-Menu.
         */
        tableDl.addMouseListener(new MouseListener() {
            public void mouseClicked(MouseEvent me) {
                // BUTTON3 is the right mouse button.
                if (me.getButton() == MouseEvent.BUTTON3) {
                    // rowAtPoint returns -1 below the last row. That value goes to changeSelection
                    // and getPopUp unchanged.
                    int row = tableDl.rowAtPoint(new Point(me.getX(), me.getY()));
                    // Selecting the row first makes the highlighted row match the row the menu
                    // acts on.
                    tableDl.changeSelection(row, 0, false, false);
                    JPopupMenu p = tmDl.getPopUp(row);
                    tableDl.setComponentPopupMenu(p);
                    p.show(tableDl, me.getX(), me.getY());
                    // show() does not block, so the menu is detached right away. This keeps Swing
                    // from showing this row's menu by itself on a later popup trigger.
                    tableDl.setComponentPopupMenu(null);
                }
            }

            public void mousePressed(MouseEvent me) {
            }

            public void mouseReleased(MouseEvent me) {
            }

            public void mouseEntered(MouseEvent me) {
            }

            public void mouseExited(MouseEvent me) {
            }
        });

    }

    /**
     * Der Thread des Moduls Transfer.
     * <br><br>
     * Der Thread des Moduls sorgt für die Aktualisierung der Daten des Moduls.
     * Er wartet, bis keine andere Operation mehr läuft, lädt einmal die Transferseite,
     * parst sie und wird dann beendet. Um das aktualisieren des Modules zu erreichen
     * muss der Thread erneut ausgeführt werden.
     *
     */
    public void run() {
        // Eventuelle neue Verbindungsoperation wird noch abgewartet.
        while (!takeRunning()) {
            // Polls every 100 ms while another operation holds the running flag, and takes it in the
            // same step once it is free. An interrupt only prints the stack trace, and waiting goes on.
            try {
                Thread.sleep(100);
            } catch (InterruptedException ie) {
                ie.printStackTrace();
            }
        }
        // Keine Verbindung.
        if (this.connected == false) {
            System.out.println("___keine_Verbindung___");
            // Without a connection the lists are emptied, so no stale transfers stay visible.
            reset();
            this.running = false;
            return;
        } else {
            // Ab hier ist der Thread gesperrt!
            String operation = "";

            // A URL file such as "/&x=1" loses its leading slash and "&x=1" is appended to the
            // request. Any other URL file adds nothing.
            if (this.eselURL.getFile().startsWith("/&")) {
                operation = this.eselURL.getFile().substring(1);
            }


            this.setAction("?ses=" + this.sesID + "&w=transfer&cat=0" +
                    "&sort=dprogress" + operation);

            // Loads the page into a buffer tied to this thread's id. parseTransfer reads it back
            // with the same id, so both calls must stay on this thread.
            this.transAction(false, Thread.currentThread().getId());
            this.parseTransfer();

            // Alle Tables neu zeichnen.
            tmDl.fireTableDataChanged();
            tmUl.fireTableDataChanged();
            // Fenstereffekte anpassen.
            this.setTPSize();            
            // Thread nun freigeben.
            this.running = false;

        }
    }

    /**
     * Diese Methode extrahiert die Daten der Transferliste und "baut" für jeden eingetragenen Download und Upload ein
     * neues Objekt vom Typ "DlFile" bzw. "UlFile" welches beim einfügen in die Liste automatisch in der Tabelle dargestellt wird.
     *
     */
    private synchronized void parseTransfer() {
        int tmpPos = 0;

        try {
            // The buffer is looked up by the current thread's id, so this must run on the thread
            // that called transAction.
            StringBuffer tmpSb = this.getMySB(Thread.currentThread().getId());
            // parseHeader returns the index where the body starts. A result of -1 makes the loop
            // below do nothing.
            int i = EselMainVis.parseHeader(tmpSb);

            // Download und Upload Liste leeren.
            dlFile.clear();
            ulFile.clear();

            // A page without the current session id, or a session id of 0, counts as a lost
            // session. The module disconnects with type 1 and gives the buffer back before
            // returning.
            if (tmpSb.indexOf(String.valueOf(this.sesID)) == -1 || this.sesID == 0) {
                disconnectModule(1);              
                this.releaseSb(Thread.currentThread().getId());
                return;
            }

            System.out.println("..... parse Daten .....");

            // Daten übernehmen.
            DlFile tmpDlf;
            UlFile tmpUlf;

            String tmpStr;
            String tmpStr2;

            Charset charset = Charset.forName("UTF-8");
            ByteBuffer bb;
            CharBuffer decoded;

            int end;
            String tmpCmt;
            double tmpSpeed;

            String tmpPrio;
            String tmpCat;

            // Each pass takes one line. i sits on the newline that ends the previous line, and the
            // next one is searched from i + 1 so the same newline is not found again. The
            // substring therefore starts with that newline. When no newline is left, end is the
            // buffer length and the loop ends after this line.
            while (i < tmpSb.length() && i != -1) {
                end = tmpSb.indexOf("\n", i + 1) == -1 ? tmpSb.length(): tmpSb.indexOf("\n", i + 1);
                tmpStr = tmpSb.substring(i, end);
                i = end;

                if (tmpStr.contains("<a href=\"#\" onMouseover=\"downmenu(event,'admin','")) {
                    // Zeile als UTF-8 dekodieren und auf 2000 Zeichen begrenzen.
                    bb = ByteBuffer.allocate(10240);
                    bb.put(tmpStr.getBytes());
                    bb.position(0);
                    decoded = charset.decode(bb);
                    // Only the first 2000 characters reach DlFile, so every marker its constructor
                    // searches for must lie within them.
                    tmpStr2 = decoded.subSequence(0, 2000).toString();

                    tmpDlf = new DlFile(tmpStr2);
                    dlFile.add(tmpDlf);

                    tmpCmt = "is_halfnone.gif";
                    tmpSpeed = 0.00d;
                    tmpPrio = "";
                    tmpCat = "";

                    // Up to 12 lines after a download entry are consumed here, so the outer loop
                    // never treats them as entries. Values missing from those lines keep the
                    // defaults above. The default icon name matters because the renderer loads it
                    // as a resource.
                    for (int j = 0; j < 12 && i < tmpSb.length() && i != -1; j++) {
                        end = tmpSb.indexOf("\n", i + 1) == -1 ? tmpSb.length(): tmpSb.indexOf("\n", i + 1);
                        tmpStr = tmpSb.substring(i, end);
                        i = end;

                        if (tmpStr.contains("is_halfcmtgood.gif")) {
                            tmpCmt = "is_halfcmtgood.gif";
                        } else if (tmpStr.contains("is_halfcmtbad.gif")) {
                            tmpCmt = "is_halfcmtbad.gif";
                        } else if (tmpStr.contains("<td valign=top class=\"down-line-downloading-right\" nowrap>")) {
                            // The speed is the text between "nowrap>" (7 characters, skipped) and
                            // the first "</td>". Double.parseDouble tolerates surrounding spaces,
                            // but other non-numeric text throws NumberFormatException, which ends
                            // the parse in the catch below.
                            tmpSpeed = Double.parseDouble(tmpStr.substring(tmpStr.indexOf("nowrap>") + 7, tmpStr.indexOf("</td>")));
                        } else if (tmpStr.contains("<td valign=top class=\"down-line-waiting-right\" nowrap>")) {
                            tmpSpeed = 0.00d;
                        } else if (tmpStr.contains("downpriomenu")) {
                            // 17 is the length of delayhidemenu()">, so the substring starts right
                            // after it.
                            tmpPrio = tmpStr.substring(tmpStr.indexOf("delayhidemenu()\">") + 17, tmpStr.indexOf("</a>"));
                        } else if (tmpStr.contains("showmenu")) {
                            tmpPos = tmpStr.indexOf("delayhidemenu()\">") + 17;
                            // Searching "</a>" from tmpPos skips any "</a>" that appears earlier
                            // on the same line.
                            tmpCat = tmpStr.substring(tmpPos, tmpStr.indexOf("</a>", tmpPos));
                        }
                    }

                    tmpDlf.setCmt(tmpCmt);
                    tmpDlf.setSpeed(tmpSpeed);
                    tmpDlf.setPriority(tmpPrio);
                    tmpDlf.setCategory(tmpCat);

                }

                // This test runs on whatever line tmpStr holds now. After a download entry that is
                // the last line its inner loop read, not the entry line itself.
                if (tmpStr.contains("onMouseover=\"upmenu")) {
                    // Zeile als UTF-8 dekodieren und auf 2000 Zeichen begrenzen.
                    bb = ByteBuffer.allocate(10240);
                    bb.put(tmpStr.getBytes());
                    bb.position(0);
                    decoded = charset.decode(bb);

                    tmpStr2 = decoded.subSequence(0, 2000).toString();

                    tmpUlf = new UlFile(tmpStr2);
                    ulFile.add(tmpUlf);

                    tmpSpeed = 0.0d;

                    // An upload entry consumes its next 4 lines. Cells containing " / " are
                    // skipped, so only a plain number is parsed. 7 is the length of 7.5pt">.
                    for (int j = 0; j < 4 && i < tmpSb.length() && i != -1; j++) {
                        end = tmpSb.indexOf("\n", i + 1) == -1 ? tmpSb.length(): tmpSb.indexOf("\n", i + 1);
                        tmpStr = tmpSb.substring(i, end);
                        i = end;

                        if (tmpStr.contains("<td valign=top class=\"up-line-uploading\" style=\"font-size: 7.5pt\">") &&
                                !tmpStr.contains(" / ")) {
                            tmpSpeed = Double.parseDouble(tmpStr.substring(tmpStr.indexOf("7.5pt\">") + 7, tmpStr.indexOf("</td>")));
                        } else if (tmpStr.contains("<td valign=top class=\"up-line-connecting\" style=\"font-size: 7.5pt\">") &&
                                !tmpStr.contains(" / ")) {
                            tmpSpeed = 0.0d;
                        }

                    }

                    tmpUlf.setSpeed(tmpSpeed);
                }
            }

            tmDl.fireTableDataChanged();
            tmUl.fireTableDataChanged();

            this.setTPSize();
            this.releaseSb(Thread.currentThread().getId());

        } catch (StringBufferNotFoundExeption | RuntimeException e) {
            // A page that can't be parsed leaves empty lists; the buffer is given back either way.
            this.releaseSb(Thread.currentThread().getId());
            this.reset();
           e.printStackTrace();
        }
    }

    /**
     * Eine Methode um alle Daten des "Transfer" Moduls zu löschen.
     * <br><br>
     * Beim Trennen der Verbindung sind keine aktuellen Daten mehr vorhanden.
     */
    public synchronized void reset() {
        dlFile.clear();
        ulFile.clear();
        tmDl.fireTableDataChanged();
        tmUl.fireTableDataChanged();
        this.setTPSize();
    }

    /**
     * Diese Methode sorgt für den reibungslosene Disconnect.
     * Dabei wird die Methode disconnect(int) von EselNet aufgerufen.
     *
     * @param type 0 für manuelle Trennung, sonst Trennung durch das Modul.
     */
    protected synchronized void disconnectModule(int type) {
        if (type == 0) {
            System.out.println("(manuelle Trennung)");
        } else {
            // getSimpleName is resolved at runtime, so a subclass prints its own name.
            System.out.println("(Trennung durch " + this.getClass().getSimpleName() + ")");
        }

        disconnect(type);
    }


    /**
     * Die Methode passt die Größe des SrollPanes des Moduls an die Anzahl der Dateien des Moduls an.
     * <br><br>
     * Damit die Anpassung richtig verläuft muss noch die Höhe der Elemente des Moduls bekannt sein.
     */
    public synchronized void setTPSize() {
        // The counts come from the tables' row counts, so call this after fireTableDataChanged.
        labDl.setText("Downloads:   " + tableDl.getRowCount());
        labUl.setText("Uploads:   " + tableUl.getRowCount());

        // Each table gets exactly rowHeight * rowCount, e.g. 10 rows of 16 px give 160 px. An
        // empty table gets height 0.
        tableDl.setPreferredSize(new Dimension(1266, (tableDl.getRowHeight() * tableDl.getRowCount())));
        tableUl.setPreferredSize(new Dimension(1266, (tableUl.getRowHeight() * tableUl.getRowCount())));

        // The pane height is the sum of all six components plus 16. Labels and headers use
        // getHeight(), which is 0 until they have been laid out once. Example with labels of 20,
        // headers of 18, and 10 download and 3 upload rows of 16 px: 16 + 20 + 18 + 160 + 20 + 18
        // + 48 = 300.
        tablePane.setPreferredSize(new Dimension(1266,
                16 +
                labDl.getHeight() +
                thDl.getHeight() +
                (tableDl.getRowHeight() * tableDl.getRowCount()) +
                labUl.getHeight() +
                thUl.getHeight() +
                (tableUl.getRowHeight() * tableUl.getRowCount())));
    }

    /**
     * Getter-Methode gibt die Liste der Downloads zurück.
     *
     * @return LinkedList der Dateien, welche gerade heruntergeladen werden.
     *
     */
    public static LinkedList getDlFile() {
        // This returns the live static list shared by all Transfer instances. Each parse clears
        // and refills it.
        return dlFile;
    }

    /**
     * Getter-Methode gibt die Liste der Uploads zurück.
     *
     * @return LinkedList der Dateien, welche gerade hochgeladen werden.
     *
     */
    public static LinkedList getUlFile() {
        // This returns the live static list, which is cleared and refilled on each parse.
        return ulFile;
    }

    /**
     * Getter-Methode gibt das TableModel für die Downloads zurück.
     *
     * @return TableModel für die Downloadtabelle.
     *
     */
    public DlTableModel getDlTM() {
        return tmDl;
    }

    /**
     * Objekt "UlFile".
     * <br><br>
     * Dieses Objekt beinhaltet alle Daten der Uploads.
     *
     */
    public class UlFile {
        // Userame des Uploaders.
        private String user;

        // Name der hochgeladenen Datei.
        private String name;

        // Software des Uploaders.
        private String software;

        // Dauer des Uploads.
        private String ulTime;

        // Gesamter Upload.
        private double ul;

        // Upload pro Session.
        private double ulSes;

        // Download des Users.
        private double dl;

        // Download des Users pro Session.
        private double dlSes;

        // Uploadspeed
        private double speed;

        /**
         * Konstruktor. (UlFile)
         *
         * Dieser Konstruktor erstellt ein neues Objekt einen Uploads und parst die Daten des Modus des Objektes zu.
         *
         * @param info Die HTML-Daten des Uploads.
         *
         */
        public UlFile(String info) {
            // Turning every "<br>" into "<br />" lets the markers below match either spelling.
            info = info.replace("<br>", "<br />");
            // Each offset skips the label plus one space, e.g. "Name:" is 5 characters, so +6. The
            // html wrapper makes a JLabel render the markup.
            user = "<html>" +
                         info.substring(info.indexOf("Name:") + 6, info.indexOf("<br />Software:")) +
                         "</html>";

            name = "<html>" +
                        info.substring(info.indexOf("Upload:") + 8, info.indexOf("<br /><br />Upload Zeit:")) +
                     "</html>";
            software = info.substring(info.indexOf("Software:") + 10, info.indexOf("<br />Angefordert"));
            ulTime = info.substring(info.indexOf("Zeit:") + 6, info.indexOf("<br />\u00dcbertragen:"));

            // ".Upload:" with its dot is a different marker from the "Upload:" used for the name.
            // The total is the text before the next "(", and the session value is the text inside
            // the parentheses.
            String tmpStr = info.substring(info.indexOf(".Upload:") + 9, info.indexOf("(", info.indexOf(".Upload:")));

            // All amounts are converted to MB: GB * 1024, KB / 1024, Bytes / 1024 / 1024. "1.5 GB"
            // gives 1536 and "512 KB" gives 0.5. Text without a known unit gives 0.
            if (tmpStr.contains("GB")) {
                ul = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                ul = cutDouble(ul);
            } else if (tmpStr.contains("MB")) {
                ul = Double.parseDouble(tmpStr.replace("MB", ""));
                ul = cutDouble(ul);
            } else if (tmpStr.contains("KB")) {
                ul = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                ul = cutDouble(ul);
            } else if (tmpStr.contains("Bytes")) {
                ul = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                ul = cutDouble(ul);
            } else {
                ul = 0.0d;
            }

            tmpStr = info.substring(info.indexOf("(", info.indexOf(".Upload:")) + 1, info.indexOf(")", info.indexOf(".Upload:")));

            if (tmpStr.contains("GB")) {
                ulSes = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                ulSes = cutDouble(ulSes);
            } else if (tmpStr.contains("MB")) {
                ulSes = Double.parseDouble(tmpStr.replace("MB", ""));
                ulSes = cutDouble(ulSes);
            } else if (tmpStr.contains("KB")) {
                ulSes = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                ulSes = cutDouble(ulSes);
            } else if (tmpStr.contains("Bytes")) {
                ulSes = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                ulSes = cutDouble(ulSes);
            } else {
                ulSes = 0.0d;
            }

            // "Download:" is 9 characters, so +10.
            tmpStr = info.substring(info.indexOf("Download:") + 10, info.indexOf("(", info.indexOf("Download:")));

            if (tmpStr.contains("GB")) {
                dl = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                dl = cutDouble(dl);
            } else if (tmpStr.contains("MB")) {
                dl = Double.parseDouble(tmpStr.replace("MB", ""));
                dl = cutDouble(dl);
            } else if (tmpStr.contains("KB")) {
                dl = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                dl = cutDouble(dl);
            } else if (tmpStr.contains("Bytes")) {
                dl = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                dl = cutDouble(dl);
            } else {
                dl = 0.0d;
            }

            tmpStr = info.substring(info.indexOf("(", info.indexOf("Download:")) + 1, info.indexOf(")", info.indexOf("Download:")));

            if (tmpStr.contains("GB")) {
                dlSes = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                dlSes = cutDouble(dlSes);
            } else if (tmpStr.contains("MB")) {
                dlSes = Double.parseDouble(tmpStr.replace("MB", ""));
                dlSes = cutDouble(dlSes);
            } else if (tmpStr.contains("KB")) {
                dlSes = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                dlSes = cutDouble(dlSes);
            } else if (tmpStr.contains("Bytes")) {
                dlSes = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                dlSes = cutDouble(dlSes);
            } else {
                dlSes = 0.0d;
            }
        }

        /**
         * Getter-Methode welche den Namen zurück gibt.
         *
         * @return Name der hochgeladenen Datei.
         *
         */
        public String getName() {
            return this.name;
        }

        /**
         * Getter-Methode welche die Uploadgeschwindigkeit zurückgibt.
         *
         * @return Uploadgeschwindigkeit.
         *
         */
        public double getSpeed() {
            return this.speed;
        }

        /**
         * Setter-Methode um die Uploadgeschwindigkeit zu setzen.
         *
         * @param speed Uploadgeschwindigkeit.
         *
         */
        private void setSpeed(double speed) {
            this.speed = speed;
        }

        /**
         * Getter-Methode welche die Software des Userns zurückgibt welcher auf dem eigenen Gerät hochlädt.
         *
         * @return Gibt die Software des Users zurück.
         *
         */
        public String getSoftware() {
            return this.software;
        }

        /**
         * Getter-Methode welche die Zeit des Uploads zurückgibt.
         *
         * @return Zeit des Uploads.
         *
         */
        public String getUlTime() {
            return this.ulTime;
        }

        /**
         * Getter-Methode welche den User des Uploads zurückgibt.
         *
         * @return User des aktuellen Uploads
         *
         */
        public String getUser() {
            return this.user;
        }

        /**
         * Getter-Methode welche zurückgibt wie viel sich dieser User bereits downgeloadet hat.
         *
         * @return Downloadgehalt des aktuellen Uploads
         *
         */
        public double getDl() {
            return this.dl;
        }

        /**
         * Getter-Methode welche zurückgibt wie viel sich dieser User bereits in diesem Zeitraum downgeloadet hat.
         *
         * @return Downloadgehalt des aktuellen Uploads in diesem Zeitraum
         *
         */
        public double getDlSes() {
            return this.dlSes;
        }

        /**
         * Getter-Methode welche zurückgibt wie viel dieser User bereits hochgeladen hat.
         *
         * @return Uploadgehalt des aktuellen Uploads
         *
         */
        public double getUl() {
            return this.ul;
        }

        /**
         * Getter-Methode welche zurückgibt wie viel dieser User bereits hochgeladen hat.
         *
         * @return Uploadgehalt des aktuellen Uploads in diesem Zeitraum
         *
         */
        public double getUlSes() {
            return this.ulSes;
        }
    }

    /**
     * Objekt "DlFile".
     * <br><br>
     * Dieses Objekt beinhaltet alle Daten der Downloads.
     *
     */
    public class DlFile {
        // Name der Datei.
        private String name;
        // Der Hashwert des Downloads (P2P).
        private String hash;
        // Dateigröße.
        private double size;
        // Dateigröße auf der Platte.
        private double sizeOnDisk;
        // Name der met-Datei.
        private String met;
        // Status der Datei.
        private String status;
        // Gröe des bereits downgeloadeten Datenbestandes.
        private double downloaded;
        // Anzahl der Quellen von dennen man gerade herunterlädt.
        private int downloadingFromXSources;
        // ed2k-Link.
        private String ed2k;
        // Anzahl der Sources.
        private int sources;
        // Anzahl der nützlichen Sources.
        private int sourcesUsable;
        // Anzahl der NNP-Sources.
        private int sourcesNNP;
        // Anzahl der Sources zu anderen Dateien.
        private int sourcesA4AF;
        // Anzahl der Dateiteile.
        private int fileParts;
        // Anzahl der verfügbaren Dateiteile.
        private int availableFileParts;

        // Werden nach dem Erstellen gesetzt.

        // Prioritätslevel.
        private String priority;
        // Zugehörige Kategorie.
        private String category;
        // Download Rate bei der Datei.
        private double speed;
        // Icon des Kommentares.
        private String comment;

        // Zeit der letzten Vollen Quelle.
        private String lastFullSeen;
        // Zeit des letzten Downloads.
        private String lastDl;

        /**
         * Konstruktor. (DlFile)
         * <br><br>
         * Dieser Konstruktor erstellt ein neues Objekt für einen Download und parst die Daten des Modus des
         * Objektes zu diesem.
         *
         * @param info Die HTML-Daten des Downloads.
         *
         */
        public DlFile(String info) {
            // Every "\\n" marker in this constructor is a literal backslash followed by n in the
            // page text, not a line break. The name runs from the end of downmenu(event,'admin','
            // (24 characters) to the first such marker.
            name = "<html>" +
                info.substring(info.indexOf("downmenu(event,'admin','") + 24, info.indexOf("\\n")) +
                "</html>";

            hash = info.substring(info.indexOf("Hash:") + 6, info.indexOf("\\nDateigr\u00f6\u00dfe:"));

            // The size ends at "(Größe auf Disk:" when the entry has it. Otherwise it ends at the
            // escaped "<br_head>" line before "Typ:".
            String tmpSizePattern = "";
            if(info.contains("(Gr\u00f6\u00dfe auf Disk:")) {
                tmpSizePattern = "(Gr\u00f6\u00dfe auf Disk:";
            } else {
                tmpSizePattern = "\\n&lt;br_head&gt;\\nTyp:";
            }

            // "Dateigröße:" is 11 characters, so +12. Units are converted to MB as in UlFile.
            String tmpStr = info.substring(info.indexOf("Dateigr\u00f6\u00dfe:") + 12, info.indexOf(tmpSizePattern));

            if (tmpStr.contains("GB")) {
                size = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                size = cutDouble(size);
            } else if (tmpStr.contains("MB")) {
                size = Double.parseDouble(tmpStr.replace("MB", ""));
                size = cutDouble(size);
            } else if (tmpStr.contains("KB")) {
                size = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                size = cutDouble(size);
            } else if (tmpStr.contains("Bytes")) {
                size = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                size = cutDouble(size);
            } else {
                size = 0.0d;
            }

            // Without the disk-size part tmpStr is empty, and sizeOnDisk ends as 0.
            if (info.contains("(Gr\u00f6\u00dfe auf Disk:")) {
                tmpStr = info.substring(info.indexOf("Gr\u00f6\u00dfe auf Disk:") + 16, info.indexOf(")\\n&lt;br_head&gt;\\nmet-Datei:"));
            } else {
                tmpStr = "";
            }

            if (tmpStr.contains("GB")) {
                sizeOnDisk = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                sizeOnDisk = cutDouble(sizeOnDisk);
            } else if (tmpStr.contains("MB")) {
                sizeOnDisk = Double.parseDouble(tmpStr.replace("MB", ""));
                sizeOnDisk = cutDouble(sizeOnDisk);
            } else if (tmpStr.contains("KB")) {
                sizeOnDisk = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                sizeOnDisk = cutDouble(sizeOnDisk);
            } else if (tmpStr.contains("Bytes")) {
                sizeOnDisk = Double.parseDouble(tmpStr.replace("Bytes", "")) / 1024 / 1024;
                sizeOnDisk = cutDouble(sizeOnDisk);
            } else {
                sizeOnDisk = 0.0d;
            }

            // met stays null when the entry has no "met-Datei:".
            if (info.contains("met-Datei:")) {
                met = info.substring(info.indexOf("met-Datei:") + 11,
                                        info.indexOf("\\nStatus:"));
            }

            // Any occurrence of "complete" in the entry marks it as finished, whatever the Status
            // text says.
            if (!info.contains("complete")) {
                status = info.substring(info.indexOf("Status:") + 8,
                                   info.indexOf("\\nFertiggestellt:"));
            } else {
                status = "Vollst\u00e4ndig";
            }

            // For "(von 3 Quellen)" the substring starts after "(von " and stops one character
            // before "Quellen)", giving "3".
            if (status.contains("Herunterladend")) {
                    downloadingFromXSources = Integer.parseInt(
                        info.substring(
                            info.indexOf("(von") + 5,
                            info.indexOf("Quellen)") - 1));
            } else {
                downloadingFromXSources = 0;
            }

            // downloaded runs from after "Fertiggestellt: " up to the first "/" in the whole text.
            if (info.indexOf("Fertiggestellt:") != -1) {
                tmpStr = info.substring(info.indexOf("Fertiggestellt:") + 16, info.indexOf(
                                "/"));

                if (tmpStr.contains("GB")) {
                    downloaded = Double.parseDouble(tmpStr.replace("GB", "")) * 1024;
                    downloaded = cutDouble(downloaded);
                } else if (tmpStr.contains("MB")) {
                    downloaded = Double.parseDouble(tmpStr.replace("MB", ""));
                    downloaded = cutDouble(downloaded);
                } else if (tmpStr.contains("KB")) {
                    downloaded = Double.parseDouble(tmpStr.replace("KB", "")) / 1024;
                    downloaded = cutDouble(downloaded);
                } else if (tmpStr.contains("Bytes")) {
                    downloaded = Double.parseDouble(tmpStr.replace("Bytes",
                                "")) / 1024 / 1024;
                    downloaded = cutDouble(downloaded);
                } else {
                    downloaded = 0.0d;
                }
            } else {
                if (status == "Vollständig") {
                    downloaded = size;
                }
            }

            // Finished downloads get -1 for all source and part counts. Only unfinished entries
            // must carry these fields, and a missing one makes substring or parseInt throw.
            if (!status.equals("Vollständig")) {
                // +9 skips "Quellen:" and a space. The number ends 2 characters before the
                // following "(".
                sources = Integer.parseInt(info.substring(
                                    info.indexOf("Quellen:") + 9,
                                    info.indexOf("(", info.indexOf("Quellen:")) -
                                    2));
                sourcesUsable = Integer.parseInt(
                                    info.substring(
                                        info.indexOf("(nützlich:") + 11,
                                        info.indexOf(", NNP:")));
                sourcesNNP = Integer.parseInt(info.substring(info.indexOf("NNP:") +
                                    5, info.indexOf(", A4AF:")));
                sourcesA4AF = Integer.parseInt(
                                    info.substring(
                                        info.indexOf("A4AF:") + 6,
                                        info.indexOf(")\\nDateiteile:")));
                fileParts = Integer.parseInt(
                                    info.substring(
                                        info.indexOf("Dateiteile:") + 12,
                                        info.indexOf(", verfügbar:") - 1));

                // ", verfügbar:" is 12 characters, so +13 skips it and a space. The count ends one
                // character before the next "(".
                int tmpAFP = info.indexOf(", verfügbar:");

                availableFileParts = Integer.parseInt(
                                    info.substring(tmpAFP + 13,
                                                            info.indexOf("(",
                                                                    tmpAFP) - 1));
            } else {
                sources = -1;
                sourcesUsable = -1;
                sourcesNNP = -1;
                sourcesA4AF = -1;
                fileParts = -1;
                availableFileParts = -1;
            }

            // lastFullSeen stays null when the entry has no "Komplett entdeckt:".
            if (info.contains("Komplett entdeckt:")) {
                lastFullSeen = info.substring(
                                          info.indexOf("Komplett entdeckt:") +
                                          19,
                                          info.indexOf("\\nLetzter Empfang:"));
            }

            lastDl = info.substring(info.indexOf("Letzter Empfang:") + 17,
                                        info.indexOf("','ed2k:"));
            // The ed2k link keeps its "ed2k:" prefix and ends at the next "','".
            ed2k = info.substring(info.indexOf("ed2k:"),
                                      info.indexOf("','",
                                              info.indexOf("ed2k:")));

            // These stay empty until parseTransfer sets them from the lines that follow the entry.
            priority = "";
            speed = 0.0d;
            category = "";
        }

        /**
         * Getter-Methode welche den Namen zurück gibt.
         *
         * @return Name den Downloads.
         *
         */
        public String getName() {
            return this.name;
        }

        /**
         * Getter-Methode welche die den Status zurückgibt.
         *
         * @return Status des Downloads.
         *
         */
        public String getStatus() {
            return this.status;
        }

        /**
         * Getter-Methode welche die Kategorie des Downloads zurückgibt
         *
         * @return Kategorie des Downloads.
         *
         */
        public String getCategory() {
            return this.category;
        }

        /**
         * Setter-Methode um die Kategorie des Downloads zu setzen.
         *
         * @param cat Kategorie des Downloads.
         *
         */
        private void setCategory(String cat) {
            // This setter is private, yet parseTransfer calls it, because the enclosing class may
            // use private members of its nested classes.
            category = cat;
        }

        /**
         * Getter-Methode welche den Kommentar des Downloads zurückgibt
         *
         * @return Kurzbeschreibung ob ein Kommentar vorhanden ist.
         *
         */
        public String getComment() {
            // The comment icon is null until setCmt runs. parseTransfer always sets it.
            return this.comment;
        }

        /**
         * Getter-Methode welche den bereits heruntergeladenen Teil zurückgibt.
         *
         * @return bereits heruntergeladener Datenbestand.
         *
         */
        public double getDownloaded() {
            return this.downloaded;
        }

        /**
         * Getter-Methode welche die Anzahl der Quellen zurückgibt von welchen heruntergeladen wird.
         *
         * @return Derzeitige Anzahl der Quellen von denen man herunterläd.
         *
         */
        public int getDownloadingFromXSources() {
            return this.downloadingFromXSources;
        }

        /**
         * Getter-Methode welche die ED2K-Variante des Downloads zurückgibt.
         *
         * @return ED2K-Variante.
         *
         */
        public String getEd2k() {
            return this.ed2k;
        }

        /**
         * Getter-Methode welche die die Anzahl der Dateiteile zurückgibt.
         *
         * @return Anzahl der Dateiteile.
         *
         */
        public int getFileParts() {
            return this.fileParts;
        }

        /**
         * Getter-Methode welche die Hash zurückgibt.
         *
         * @return Hash-Wert des Downloads.
         *
         */
        public String getHash() {
            return this.hash;
        }

        /**
         * Getter-Methode welche die Zeit des letzten Downloads zurückgibt.
         *
         * @return Letzter Download.
         *
         */
        public String getLastDl() {
            return this.lastDl;
        }

        /**
         * Getter-Methode welche die Zeit der letzten vollständigen Quelle zurückgibt.
         *
         * @return Letzte vollständige Quelle.
         *
         */
        public String getLastFullSeen() {
            return this.lastFullSeen;
        }

        /**
         * Getter-Methode welche die Anzahl der verfügbaren Dateiteile zurückgibt.
         *
         * @return Anzahl der verfügbaren Dateiteile.
         *
         */
        public int getAvailableFileParts() {
            return this.availableFileParts;
        }

        /**
         * Getter-Methode welche den "met" der Datei zurückgibt.
         *
         * @return "met" der Datei.
         *
         */
        public String getMet() {
            return this.met;
        }

        /**
         * Getter-Methode welche Priorität der Datei zurückgibt.
         *
         * @return Priorität der Datei.
         *
         */
        public String getPriority() {
            return this.priority;
        }

        /**
         * Setter-Methode welche Priorität der Datei setzt.
         *
         * @param prio Priorität der Datei.
         *
         */
        private void setPriority(String prio) {
            this.priority = prio;
        }

        /**
         * Getter-Methode welche die Größe der Datei zurückgibt.
         *
         * @return Größe der Datei.
         *
         */
        public double getSize() {
            return this.size;
        }

        /**
         * Getter-Methode welche Größe der Datei auf der Platte zurückgibt.
         *
         * @return Größe der Datei auf der Platte.
         *
         */
        public double getSizeOnDisk() {
            return this.sizeOnDisk;
        }

        /**
         * Getter-Methode welche die Anzahl der Quellen zurückgibt.
         *
         * @return Anzahl der Quellen.
         *
         */
        public int getSources() {
            return this.sources;
        }


        /**
         * Getter-Methode welche die Anzahl der Quellen für andere Dateien zurückgibt (A4AF).
         *
         * @return A4AF.
         *
         */
        public int getSourcesA4AF() {
            return this.sourcesA4AF;
        }

        /**
         * Getter-Methode welche die Anzahl der NNP-Quellen zurückgibt.
         *
         * @return NNP.
         *
         */
        public int getSourcesNNP() {
            return this.sourcesNNP;
        }

        /**
         * Getter-Methode welche die Anzahl der nützlichen Quellen zurückgibt.
         *
         * @return SourcesUseable.
         *
         */
        public int getSourcesUsable() {
            return this.sourcesUsable;
        }

        /**
         * Getter-Methode welche die Geschwindikeit des Downloads zurückgibt.
         *
         * @return Downloadrate des Downloads.
         *
         */
        public double getSpeed() {
            return this.speed;
        }

        /**
         * Setter-Methode um die Downloadgeschwindigkeit des Downloads zu setzen.
         *
         * @param speed Geschwindigkeit.
         *
         */
        private void setSpeed(double speed) {
            this.speed = speed;
        }

        /**
         * Setter-Methode um den Kommentar zu setzen.
         * <br><br>
         * Der Name des Bildes des Kommentares wird übergeben.
         *
         * @param tmpCmt Kommentarname
         *
         */
        public void setCmt(String tmpCmt) {
            this.comment = tmpCmt;
        }
    }

    /**
     * Eine Renderer-Klasse für die JTable Downloads.
     * <br><br>
     * Über diesen Renderer wird die Darstellung der Tabelle der Downloads bestimmt.
     *
     */
    private class DlRenderer implements TableCellRenderer {

        /**
         * Diese Methode stellt das eigentliche Renderermodel dar.
         *
         * @param table JTable für die Downloads.
         * @param value Objekt welches dargestellt werden soll.
         * @param isSelected Gibt an ob die aktuelle Zelle ausgewählt ist.
         * @param hasFocus Gibt an ob die Zelle "Focused" ist
         * @param row Zeile der Zelle.
         * @param col Spalte der Zelle.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {

            JComponent retCell;

            // Kategorie-Auswahl als ComboBox (derzeit keiner Spalte zugeordnet).
            if(col == -100) {
                retCell = new JComboBox();
            } else {
                retCell = new JLabel();
            }

            // Die Zelle wird vollständig ausgefüllt.
            retCell.setOpaque(true);

            // Werte prüfen. Ob es Strings sind.
            if (value instanceof String) {
                // Fortschritt des Downloads zwischen 0 und 1.
                double tmpProgress = 0.0d;

                // Der Fortschritt steht mit Prozentzeichen in Spalte 0 des TableModels.
                tmpProgress = Double.parseDouble(((String) getDlTM().getValueAt(row, 0)).replace("%", "")) / 100;

                // Grundfarbe ist ein helles Grau.
                int tmpGreen = 220;
                // Progress is read for every cell from model column 0, e.g. "45%" gives 0.45. That
                // column must hold a number with an optional percent sign.
                int tmpRed = 220;
                int tmpBlue = 220;

                // Faktor wächst von 0 (erste Spalte) bis 1 (letzte Spalte).
                double faktor = (double) col / (getDlTM()
                                .getColumnCount() - 1);

                // Über 0.5 wird der Grünanteil erhöht, darunter der Rotanteil.
                if (tmpProgress > 0.5) { // Grün
                    // Unselected, for progress 0.75 in the first column green becomes 220 +
                    // (int)(35 * 0.25 * 2 * 1) = 237 and blue stays 220. In the last column green
                    // stays 220 and blue reaches 255. With 9 columns, column 4 gives faktor 0.5.
                    // Channels stay within 0..255 only while progress is 0..1; a value above 100%
                    // makes Color throw IllegalArgumentException.
                    if (isSelected == false) {

                        // Der Grünanteil nimmt ab, je weiter rechts die Spalte liegt.
                        tmpGreen = 220 +
                            (int) ((35 * (tmpProgress - 0.5) * 2) *
                            (1 - faktor));

                        // Blau ist 220 plus (35 * FAKTOR), also maximal +35 in der letzten Spalte.
                        tmpBlue = 220 + (int) (35 * faktor);
                    } else {
                        // Selected cells start from full green and lose red toward the right, e.g.
                        // progress 1.0 in the last column gives red 220.
                        tmpGreen = 255;

                        tmpRed = 255 -
                            (int) ((35 * (tmpProgress - 0.5) * 2) * faktor);
                    }
                } else { // Rot
                    if (isSelected == false) {
                        // Red = 220 + möglicherweise 35

                        tmpRed = 220 +
                            (int) ((35 * (0.5 - tmpProgress) * 2) *
                            (1 - faktor));

                        // Blau wird genau so behandelt wie im Grün anteiligem Bereich.
                        tmpBlue = 220 + (int) (35 * faktor);
                    } else {
                        // Mirror of the green case: full red, and green shrinks toward the right
                        // for low progress.
                        tmpGreen = 255 -
                            (int) ((35 * (0.5 - tmpProgress) * 2) * faktor);

                        tmpRed = 255;
                    }
                }


                // Hintergrundfarbe für die Zellen wird nun generell gesetzt und der Änderungs bereich somit vordefiniert.
                retCell.setBackground(new Color(tmpRed, tmpGreen, tmpBlue));

                // Damit die DownloadListe gut lesbar bleibt muss die Schriftart weiterhin gesetzt
                // werden sobald etwas selektiert wurde.
                if (isSelected == false) {
                    retCell.setFont(new Font("Verdana", Font.PLAIN, 12));

                    // The status text in model column 2 is matched by substring. Finished, paused
                    // and stopped rows get a fixed background that overrides the progress colour.
                    if (getDlTM().getValueAt(row, 2).toString()
                            .contains("Herunterladend")) {

                        retCell.setForeground(new Color(55, 110, 0));
                        retCell.setFont(new Font("Verdana", Font.BOLD, 12));
                    } else if (getDlTM().getValueAt(row, 2).toString().contains(
                                                                   "Vollst" +
                                                                   "ändig")) {
                        retCell.setForeground(new Color(255, 255, 255));

                        retCell.setBackground(new Color(150, 200, 150));
                    } else if (getDlTM().getValueAt(row, 2).toString()
                            .contains("Angehalten")) {
                        retCell.setForeground(new Color(255, 255, 255));

                        retCell.setBackground(new Color(150, 150, 150));
                    } else if (getDlTM().getValueAt(row, 2).toString()
                            .contains("Gestoppt")) {
                        retCell.setForeground(new Color(255, 255, 255));

                        retCell.setBackground(new Color(200, 150, 150));
                    } else {
                        retCell.setForeground(new Color(0, 0, 0));
                    }
                } else {
                    retCell.setForeground(new Color(150, 75, 0));

                    // Laufende Downloads werden fett dargestellt.
                    if (getDlTM().getValueAt(row, 2).toString().contains(
                                                                "Herunterlade"
                                                                + "nd")) {
                        retCell.setFont(new Font("Verdana", Font.BOLD, 12));

                    } else {
                        retCell.setFont(new Font("Verdana", Font.PLAIN, 12));
                    }
                }

                // In der Namensspalte wird das Kommentar-Icon angezeigt.
                if (retCell instanceof JLabel) {
                    // The icon name comes from model column 10 and is resolved against this
                    // package. A name without a matching resource makes the ImageIcon constructor
                    // fail.
                    if (table.convertColumnIndexToModel(col) == 1) {
                            ((JLabel)retCell).setIcon(new ImageIcon(getClass().getResource((String) getDlTM().getValueAt(row, 10))));
                    }
                }

                // Text bzw. Kategorien der Zelle setzen.
                if(retCell instanceof JLabel) {
                        ((JLabel)retCell).setText(value.toString());
                } else if(retCell instanceof JComboBox) {
                        // Each render fills a new combo box with every item of the main category
                        // box and selects the category from model column 8.
                        for (int i = 0; i < EselMainVis.getCombCat().getItemCount(); i++) {
                                ((JComboBox)retCell).addItem(EselMainVis.getCombCat().getItemAt(i));
                        }
                        ((JComboBox)retCell).setSelectedItem(getDlTM().getValueAt(row, 8));

                        return retCell;
                }
            }

            // Non-String values get an empty opaque label with default colours.
            return retCell;
        }
    }

    /**
     * Eine Renderer-Klasse für die JTable Uploads.
     * <br><br>
     * Über diesen Renderer wird die Darstellung der Tabelle der Uploads bestimmt.
     *
     */
    private class UlRenderer implements TableCellRenderer {

		/**
         * Diese Methode stellt das eigentliche Renderermodel dar.
         *
         * @param table JTable für die Uploads.
         * @param value Objekt welches dargestellt werden soll.
         * @param isSelected Gibt an ob die aktuelle Zelle ausgewählt ist.
         * @param hasFocus Gibt an ob die Zelle "Focused" ist
         * @param row Zeile der Zelle.
         * @param col Spalte der Zelle.
         */
        public Component getTableCellRendererComponent(JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int col) {
            JLabel retCell = new JLabel();

            // Die Zelle wird vollständig ausgefüllt.
            retCell.setOpaque(true);

            // Werte prüfen. Ob es Strings sind.
            if (value instanceof String) {
            	retCell.setBackground(new Color(220, 220, 220));
                retCell.setForeground(new Color(0, 0, 0));

                retCell.setFont(new Font("Verdana", Font.PLAIN, 12));

                retCell.setText(value.toString());
            }

            // Selection uses the same grey and black as a normal cell. For non-String values it is
            // what supplies the grey background.
            if (isSelected == true) {
            	retCell.setBackground(new Color(220, 220, 220));
                retCell.setForeground(new Color(0, 0, 0));
            }

            return retCell;
        }
    }
}
