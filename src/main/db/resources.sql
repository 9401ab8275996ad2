-- The resource database that the app ships (resources.db in src/main/assets/resources.zip).
-- It names the articles and add-ons of the catalogue and sorts them into the categories, papers
-- and covers of de.brilaro.cewe.resources (ArticleCategory, AddonCategory, ArticlePaper,
-- ArticleCover, by their ids). Prices, delivery and payment come from the order service and are
-- stored by ImplArticleProvider in the table xtci_response.
-- Build: sqlite3 resources.db < resources.sql; zip -9 -X resources.zip resources.db; then set the
-- figures in de.brilaro.cewe.resources.Version.
PRAGMA user_version = 1;
CREATE TABLE article (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE article_category (article_id INTEGER NOT NULL, category_id INTEGER NOT NULL, PRIMARY KEY (article_id, category_id));
CREATE TABLE article_paper (article_id INTEGER PRIMARY KEY, paper_id INTEGER NOT NULL);
CREATE TABLE article_cover (article_id INTEGER PRIMARY KEY, cover_id INTEGER NOT NULL);
CREATE TABLE addon (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE addon_category (addon_id INTEGER NOT NULL, category_id INTEGER NOT NULL, PRIMARY KEY (addon_id, category_id));
CREATE TABLE address_layout_source (type TEXT NOT NULL, country TEXT NOT NULL, xml TEXT NOT NULL, PRIMARY KEY (type, country));
CREATE TABLE address_layout (keyaccount INTEGER NOT NULL, country TEXT NOT NULL, type TEXT NOT NULL, xml TEXT NOT NULL, PRIMARY KEY (keyaccount, country, type));
CREATE TABLE keyaccount (id INTEGER PRIMARY KEY, name TEXT NOT NULL);
CREATE TABLE color (id INTEGER PRIMARY KEY, argb INTEGER NOT NULL, ord INTEGER NOT NULL);
CREATE TABLE construction_manual (article_id INTEGER PRIMARY KEY, product TEXT NOT NULL, density_dpi REAL NOT NULL, yellow_density_dpi REAL NOT NULL, xml TEXT);
CREATE TABLE layout_template (id TEXT PRIMARY KEY, xml TEXT NOT NULL);
CREATE TABLE layout_filter (name TEXT NOT NULL, template_id TEXT NOT NULL, PRIMARY KEY (name, template_id));
CREATE TABLE font (name TEXT PRIMARY KEY, download_name TEXT NOT NULL);
CREATE TABLE xtci_response (name TEXT PRIMARY KEY, json TEXT NOT NULL, updated INTEGER NOT NULL);
INSERT INTO article VALUES (7001, 'Photo print 9 x 13 cm, matt');
INSERT INTO article_category VALUES (7001, 1); -- Photoprint
INSERT INTO article_category VALUES (7001, 20); -- NormalPrint
INSERT INTO article_category VALUES (7001, 30); -- P9er
INSERT INTO article VALUES (7002, 'Photo print 10 x 15 cm, matt');
INSERT INTO article_category VALUES (7002, 1); -- Photoprint
INSERT INTO article_category VALUES (7002, 20); -- NormalPrint
INSERT INTO article_category VALUES (7002, 31); -- P10er
INSERT INTO article VALUES (7003, 'Photo print 10 x 15 cm, glossy');
INSERT INTO article_category VALUES (7003, 1); -- Photoprint
INSERT INTO article_category VALUES (7003, 21); -- GlossyPrint
INSERT INTO article_category VALUES (7003, 31); -- P10er
INSERT INTO article VALUES (7004, 'Photo print 10 x 15 cm, premium matt');
INSERT INTO article_category VALUES (7004, 1); -- Photoprint
INSERT INTO article_category VALUES (7004, 22); -- MatPrint
INSERT INTO article_category VALUES (7004, 24); -- QualityPremium
INSERT INTO article_category VALUES (7004, 31); -- P10er
INSERT INTO article_paper VALUES (7004, 20); -- PhotoPaperPremiumMatt
INSERT INTO article VALUES (7005, 'Photo print 11 x 15 cm, matt');
INSERT INTO article_category VALUES (7005, 1); -- Photoprint
INSERT INTO article_category VALUES (7005, 20); -- NormalPrint
INSERT INTO article_category VALUES (7005, 32); -- P11er
INSERT INTO article VALUES (7006, 'Photo print 13 x 18 cm, matt');
INSERT INTO article_category VALUES (7006, 1); -- Photoprint
INSERT INTO article_category VALUES (7006, 20); -- NormalPrint
INSERT INTO article_category VALUES (7006, 33); -- P13er
INSERT INTO article VALUES (7007, 'Photo print 13 x 18 cm, photo paper glossy');
INSERT INTO article_category VALUES (7007, 1); -- Photoprint
INSERT INTO article_category VALUES (7007, 23); -- FotoPaperPrint
INSERT INTO article_category VALUES (7007, 21); -- GlossyPrint
INSERT INTO article_category VALUES (7007, 33); -- P13er
INSERT INTO article VALUES (7008, 'Square photo print 10 x 10 cm');
INSERT INTO article_category VALUES (7008, 1); -- Photoprint
INSERT INTO article_category VALUES (7008, 20); -- NormalPrint
INSERT INTO article_category VALUES (7008, 35); -- C10er
INSERT INTO article VALUES (7009, 'Square photo print 15 x 15 cm');
INSERT INTO article_category VALUES (7009, 1); -- Photoprint
INSERT INTO article_category VALUES (7009, 20); -- NormalPrint
INSERT INTO article_category VALUES (7009, 38); -- C15er
INSERT INTO article VALUES (7101, 'Instant print 10 x 15 cm');
INSERT INTO article_category VALUES (7101, 2); -- InstantPrint
INSERT INTO article_category VALUES (7101, 31); -- P10er
INSERT INTO article VALUES (7201, 'Creative print 10 x 15 cm');
INSERT INTO article_category VALUES (7201, 3); -- PrintCreative
INSERT INTO article_category VALUES (7201, 31); -- P10er
INSERT INTO article VALUES (8581, 'Photo book A4, hardcover, matt');
INSERT INTO article_category VALUES (8581, 4); -- Photobook
INSERT INTO article_category VALUES (8581, 42); -- A4
INSERT INTO article_paper VALUES (8581, 1); -- BookPrintMatt
INSERT INTO article_cover VALUES (8581, 2); -- Hardcover
INSERT INTO article VALUES (8582, 'Photo book A4, softcover, matt');
INSERT INTO article_category VALUES (8582, 4); -- Photobook
INSERT INTO article_category VALUES (8582, 42); -- A4
INSERT INTO article_paper VALUES (8582, 1); -- BookPrintMatt
INSERT INTO article_cover VALUES (8582, 1); -- Softcover
INSERT INTO article VALUES (8583, 'Photo book A4, hardcover, glossy');
INSERT INTO article_category VALUES (8583, 4); -- Photobook
INSERT INTO article_category VALUES (8583, 42); -- A4
INSERT INTO article_paper VALUES (8583, 2); -- BookPrintGlossy
INSERT INTO article_cover VALUES (8583, 2); -- Hardcover
INSERT INTO article VALUES (9221, 'Photo book A4 landscape, hardcover, photo paper glossy');
INSERT INTO article_category VALUES (9221, 4); -- Photobook
INSERT INTO article_category VALUES (9221, 43); -- A4Across
INSERT INTO article_paper VALUES (9221, 5); -- BookPhotopaperGlossy
INSERT INTO article_cover VALUES (9221, 2); -- Hardcover
INSERT INTO article VALUES (9141, 'Photo book square 30 x 30 cm, hardcover, matt');
INSERT INTO article_category VALUES (9141, 4); -- Photobook
INSERT INTO article_category VALUES (9141, 45); -- XlQuadratic
INSERT INTO article_paper VALUES (9141, 1); -- BookPrintMatt
INSERT INTO article_cover VALUES (9141, 2); -- Hardcover
INSERT INTO article VALUES (9142, 'Photo book A5 landscape, softcover, matt');
INSERT INTO article_category VALUES (9142, 4); -- Photobook
INSERT INTO article_category VALUES (9142, 41); -- A5Across
INSERT INTO article_paper VALUES (9142, 1); -- BookPrintMatt
INSERT INTO article_cover VALUES (9142, 1); -- Softcover
INSERT INTO article VALUES (9143, 'Pure photo book A4, hardcover');
INSERT INTO article_category VALUES (9143, 4); -- Photobook
INSERT INTO article_category VALUES (9143, 5); -- PureBook
INSERT INTO article_category VALUES (9143, 42); -- A4
INSERT INTO article_paper VALUES (9143, 3); -- BookPrintPremiumMatt
INSERT INTO article_cover VALUES (9143, 2); -- Hardcover
INSERT INTO article VALUES (9286, 'Wall calendar A4');
INSERT INTO article_category VALUES (9286, 6); -- Calendar
INSERT INTO article_category VALUES (9286, 47); -- Portrait
INSERT INTO article_paper VALUES (9286, 10); -- CalendarPhotopaperGlossy
INSERT INTO article VALUES (9287, 'Wall calendar A4 landscape');
INSERT INTO article_category VALUES (9287, 6); -- Calendar
INSERT INTO article_category VALUES (9287, 46); -- Landscape
INSERT INTO article_paper VALUES (9287, 10); -- CalendarPhotopaperGlossy
INSERT INTO article VALUES (7564, 'Advent calendar with chocolate');
INSERT INTO article_category VALUES (7564, 7); -- AdventCalendar
INSERT INTO article VALUES (7576, 'Advent calendar with tea');
INSERT INTO article_category VALUES (7576, 7); -- AdventCalendar
INSERT INTO article VALUES (7723, 'Advent calendar with fruit gums');
INSERT INTO article_category VALUES (7723, 7); -- AdventCalendar
INSERT INTO article VALUES (7724, 'Advent calendar with pralines');
INSERT INTO article_category VALUES (7724, 7); -- AdventCalendar
INSERT INTO article VALUES (7725, 'Advent calendar with biscuits');
INSERT INTO article_category VALUES (7725, 7); -- AdventCalendar
INSERT INTO article VALUES (7789, 'Advent calendar with coffee');
INSERT INTO article_category VALUES (7789, 7); -- AdventCalendar
INSERT INTO article VALUES (7790, 'Advent calendar with spices');
INSERT INTO article_category VALUES (7790, 7); -- AdventCalendar
INSERT INTO article VALUES (7791, 'Advent calendar with cocoa');
INSERT INTO article_category VALUES (7791, 7); -- AdventCalendar
INSERT INTO article VALUES (7792, 'Advent calendar with nougat');
INSERT INTO article_category VALUES (7792, 7); -- AdventCalendar
INSERT INTO article VALUES (7793, 'Advent calendar with marzipan');
INSERT INTO article_category VALUES (7793, 7); -- AdventCalendar
INSERT INTO article VALUES (7235, 'Folded greeting card A6');
INSERT INTO article_category VALUES (7235, 8); -- GreetingCard
INSERT INTO article VALUES (7236, 'Flat greeting card A6');
INSERT INTO article_category VALUES (7236, 8); -- GreetingCard
INSERT INTO article_category VALUES (7236, 80); -- Unfold
INSERT INTO article VALUES (9101, 'Folded design greeting card A6');
INSERT INTO article_category VALUES (9101, 8); -- GreetingCard
INSERT INTO article VALUES (8838, 'Postcard A6');
INSERT INTO article_category VALUES (8838, 9); -- Postcards
INSERT INTO article VALUES (7074, 'Poster 20 x 30 cm, premium glossy');
INSERT INTO article_category VALUES (7074, 10); -- Poster
INSERT INTO article_category VALUES (7074, 51); -- P20x30
INSERT INTO article_paper VALUES (7074, 30); -- PPremiumGlossy
INSERT INTO article VALUES (7075, 'Poster 20 x 30 cm, premium matt');
INSERT INTO article_category VALUES (7075, 10); -- Poster
INSERT INTO article_category VALUES (7075, 51); -- P20x30
INSERT INTO article_paper VALUES (7075, 31); -- PPremiumMatt
INSERT INTO article VALUES (7076, 'Poster 30 x 45 cm, premium glossy');
INSERT INTO article_category VALUES (7076, 10); -- Poster
INSERT INTO article_category VALUES (7076, 56); -- P30x45
INSERT INTO article_paper VALUES (7076, 30); -- PPremiumGlossy
INSERT INTO article VALUES (7077, 'Poster 30 x 45 cm, pearl');
INSERT INTO article_category VALUES (7077, 10); -- Poster
INSERT INTO article_category VALUES (7077, 56); -- P30x45
INSERT INTO article_paper VALUES (7077, 32); -- PPremiumPerlmut
INSERT INTO article VALUES (7078, 'Poster 40 x 60 cm, premium glossy');
INSERT INTO article_category VALUES (7078, 10); -- Poster
INSERT INTO article_category VALUES (7078, 59); -- P40x60
INSERT INTO article_paper VALUES (7078, 30); -- PPremiumGlossy
INSERT INTO article VALUES (7079, 'Poster 50 x 75 cm, silk raster');
INSERT INTO article_category VALUES (7079, 10); -- Poster
INSERT INTO article_category VALUES (7079, 61); -- P50x75
INSERT INTO article_paper VALUES (7079, 33); -- PSilkRaster
INSERT INTO article VALUES (7080, 'Poster 50 x 75 cm, fine art matt');
INSERT INTO article_category VALUES (7080, 10); -- Poster
INSERT INTO article_category VALUES (7080, 61); -- P50x75
INSERT INTO article_paper VALUES (7080, 34); -- PFineArtMatt
INSERT INTO article VALUES (9082, 'Photo canvas 30 x 45 cm');
INSERT INTO article_category VALUES (9082, 11); -- Photoscreen
INSERT INTO article_category VALUES (9082, 56); -- P30x45
INSERT INTO article VALUES (9083, 'Photo canvas 40 x 60 cm');
INSERT INTO article_category VALUES (9083, 11); -- Photoscreen
INSERT INTO article_category VALUES (9083, 59); -- P40x60
INSERT INTO article VALUES (8192, 'Acrylic glass print 30 x 45 cm');
INSERT INTO article_category VALUES (8192, 70); -- MaterialAcrylGlass
INSERT INTO article_category VALUES (8192, 56); -- P30x45
INSERT INTO article VALUES (8193, 'Aluminium dibond print 30 x 45 cm');
INSERT INTO article_category VALUES (8193, 71); -- MaterialAluDibond
INSERT INTO article_category VALUES (8193, 56); -- P30x45
INSERT INTO article VALUES (8194, 'Hard foam print 30 x 45 cm');
INSERT INTO article_category VALUES (8194, 72); -- MaterialHardFoam
INSERT INTO article_category VALUES (8194, 56); -- P30x45
INSERT INTO article VALUES (7324, 'Phone case, hard');
INSERT INTO article_category VALUES (7324, 12); -- MobileCase
INSERT INTO article_category VALUES (7324, 90); -- HardMobileCase
INSERT INTO article VALUES (7325, 'Phone case, premium');
INSERT INTO article_category VALUES (7325, 12); -- MobileCase
INSERT INTO article_category VALUES (7325, 91); -- PremiumMobileCase
INSERT INTO article VALUES (7326, 'Phone case, silicone');
INSERT INTO article_category VALUES (7326, 12); -- MobileCase
INSERT INTO article_category VALUES (7326, 92); -- SiliconMobileCase
INSERT INTO article VALUES (7327, 'Phone case, tough');
INSERT INTO article_category VALUES (7327, 12); -- MobileCase
INSERT INTO article_category VALUES (7327, 93); -- ToughMobileCase
INSERT INTO article VALUES (7328, 'Phone sleeve bag');
INSERT INTO article_category VALUES (7328, 12); -- MobileCase
INSERT INTO article_category VALUES (7328, 94); -- SleeveBagMobileCase
INSERT INTO article VALUES (7996, 'Event box Valentine''s Day');
INSERT INTO article_category VALUES (7996, 13); -- EventBox
INSERT INTO article_category VALUES (7996, 15); -- EventBoxValentinesDay
INSERT INTO article VALUES (7997, 'Event box Easter');
INSERT INTO article_category VALUES (7997, 13); -- EventBox
INSERT INTO article_category VALUES (7997, 14); -- EventBoxEaster
INSERT INTO addon VALUES (1001, '2 additional pages');
INSERT INTO addon_category VALUES (1001, 101); -- AdditionalPages2
INSERT INTO addon VALUES (1002, '4 additional pages');
INSERT INTO addon_category VALUES (1002, 102); -- AdditionalPages4
INSERT INTO addon VALUES (1010, 'Gold foil refinement');
INSERT INTO addon_category VALUES (1010, 110); -- RefinementGold
INSERT INTO addon VALUES (1011, 'Silver foil refinement');
INSERT INTO addon_category VALUES (1011, 111); -- RefinementSilver
INSERT INTO addon VALUES (1012, 'Clear varnish refinement');
INSERT INTO addon_category VALUES (1012, 112); -- RefinementGlossy
INSERT INTO addon VALUES (1020, 'Design, price class 1');
INSERT INTO addon_category VALUES (1020, 120); -- DesignContent
INSERT INTO addon VALUES (1021, 'Design, price class 2');
INSERT INTO addon_category VALUES (1021, 120); -- DesignContent
INSERT INTO addon VALUES (1030, 'Postage for a postcard');
INSERT INTO addon_category VALUES (1030, 130); -- PortoPostcard
INSERT INTO addon VALUES (1040, 'Aluminium rail wall holder');
INSERT INTO addon_category VALUES (1040, 140); -- WallHolderAluRail
INSERT INTO addon VALUES (1041, 'Hook wall holder');
INSERT INTO addon_category VALUES (1041, 141); -- WallHolderHook
INSERT INTO addon VALUES (1050, 'Video storage 1 year');
INSERT INTO addon_category VALUES (1050, 150); -- VideoStorage1Year
INSERT INTO addon VALUES (1051, 'Video storage 3 years');
INSERT INTO addon_category VALUES (1051, 151); -- VideoStorage3Years
INSERT INTO addon VALUES (1052, 'Video storage 5 years');
INSERT INTO addon_category VALUES (1052, 152); -- VideoStorage5Years
INSERT INTO addon VALUES (1053, 'Video storage 10 years');
INSERT INTO addon_category VALUES (1053, 153); -- VideoStorage10Years
INSERT INTO addon VALUES (1054, 'Video storage 30 years');
INSERT INTO addon_category VALUES (1054, 154); -- VideoStorage30Years
INSERT INTO address_layout_source VALUES ('BILLING_PRIVATE', '*', '<layout><row><field name="salutation" required="false"/><field name="title" required="false"/></row><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row><row><field name="email" required="true"/></row><row><field name="phone" required="false"/></row></layout>');
INSERT INTO address_layout_source VALUES ('BILLING_COMPANY', '*', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row><row><field name="email" required="true"/></row><row><field name="phone" required="false"/></row></layout>');
INSERT INTO address_layout_source VALUES ('BILLING_PRIVATE', 'US', '<layout><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row><row><field name="email" required="true"/></row><row><field name="phone" required="false"/></row></layout>');
INSERT INTO address_layout_source VALUES ('BILLING_COMPANY', 'US', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row><row><field name="email" required="true"/></row><row><field name="phone" required="false"/></row></layout>');
INSERT INTO address_layout_source VALUES ('SHIPPING_PRIVATE', '*', '<layout><row><field name="salutation" required="false"/><field name="title" required="false"/></row><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('SHIPPING_COMPANY', '*', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('SHIPPING_PRIVATE', 'US', '<layout><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('SHIPPING_COMPANY', 'US', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('POSTCARD_PRIVATE', '*', '<layout><row><field name="salutation" required="false"/><field name="title" required="false"/></row><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('POSTCARD_COMPANY', '*', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="street" required="true"/><field name="houseNumber" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="zip" required="true"/><field name="city" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('POSTCARD_PRIVATE', 'US', '<layout><row><field name="firstname" required="true"/><field name="lastname" required="true"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row></layout>');
INSERT INTO address_layout_source VALUES ('POSTCARD_COMPANY', 'US', '<layout><row><field name="company" required="true"/></row><row><field name="firstname" required="false"/><field name="lastname" required="false"/></row><row><field name="houseNumber" required="true"/><field name="street" required="true"/></row><row><field name="addressAddition" required="false"/></row><row><field name="city" required="true"/><field name="stateProvince" required="true"/><field name="zip" required="true"/></row></layout>');
INSERT INTO keyaccount VALUES (8001, 'Photo World Germany');
INSERT INTO color VALUES (1, -1, 0);
INSERT INTO color VALUES (2, -16777216, 1);
INSERT INTO color VALUES (3, -8355712, 2);
INSERT INTO color VALUES (4, -2894893, 3);
INSERT INTO color VALUES (5, -1754827, 4);
INSERT INTO color VALUES (6, -291840, 5);
INSERT INTO color VALUES (7, -141259, 6);
INSERT INTO color VALUES (8, -12345273, 7);
INSERT INTO color VALUES (9, -16742021, 8);
INSERT INTO color VALUES (10, -14776091, 9);
INSERT INTO color VALUES (11, -13022805, 10);
INSERT INTO color VALUES (12, -7461718, 11);
INSERT INTO color VALUES (13, -2614432, 12);
INSERT INTO color VALUES (14, -9614271, 13);
INSERT INTO color VALUES (15, -661812, 14);
INSERT INTO color VALUES (16, -4987396, 15);
INSERT INTO construction_manual VALUES (7996, 'eventbox', 300, 150, '<eventbox><page side="outer" width="220" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/><page side="inner" width="180" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/></eventbox>');
INSERT INTO construction_manual VALUES (7997, 'eventbox', 300, 150, '<eventbox><page side="outer" width="220" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/><page side="inner" width="180" height="120" bleedH="3" bleedV="3" safeH="5" safeV="5"/></eventbox>');
-- photo books (tenths of a millimetre): hardcovers are a little larger than their pages and fold in 15 mm
INSERT INTO construction_manual VALUES (8581, 'photobook', 300, 150, '<photobook><pages cutWidth="2100" cutHeight="2970" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="2160" cutHeight="3030" bleed="150" safe="200" spineBase="60" spinePerPage="0.9"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (8582, 'photobook', 300, 150, '<photobook><pages cutWidth="2100" cutHeight="2970" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="2100" cutHeight="2970" bleed="30" safe="100" spineBase="10" spinePerPage="0.8"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (8583, 'photobook', 300, 150, '<photobook><pages cutWidth="2100" cutHeight="2970" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="2160" cutHeight="3030" bleed="150" safe="200" spineBase="60" spinePerPage="0.9"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (9143, 'photobook', 300, 150, '<photobook><pages cutWidth="2100" cutHeight="2970" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="2160" cutHeight="3030" bleed="150" safe="200" spineBase="60" spinePerPage="0.9"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (9221, 'photobook', 300, 150, '<photobook><pages cutWidth="2970" cutHeight="2100" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="3030" cutHeight="2160" bleed="150" safe="200" spineBase="60" spinePerPage="1.1"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (9141, 'photobook', 300, 150, '<photobook><pages cutWidth="3000" cutHeight="3000" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="3060" cutHeight="3060" bleed="150" safe="200" spineBase="60" spinePerPage="0.9"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
INSERT INTO construction_manual VALUES (9142, 'photobook', 300, 150, '<photobook><pages cutWidth="2100" cutHeight="1480" bleed="30" safe="100" minSinglePages="26" maxSinglePages="154"/><cover baseWidth="2100" cutHeight="1480" bleed="30" safe="100" spineBase="10" spinePerPage="0.8"/><assistent maxImagesPerPage="6" defaultImagesPerPage="2"/></photobook>');
-- posters (millimetres)
INSERT INTO construction_manual VALUES (7074, 'poster', 300, 150, '<poster><page width="200" height="300" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7075, 'poster', 300, 150, '<poster><page width="200" height="300" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7076, 'poster', 300, 150, '<poster><page width="300" height="450" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7077, 'poster', 300, 150, '<poster><page width="300" height="450" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7078, 'poster', 300, 150, '<poster><page width="400" height="600" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7079, 'poster', 300, 150, '<poster><page width="500" height="750" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7080, 'poster', 300, 150, '<poster><page width="500" height="750" bleed="3"/></poster>');
-- wall decorations: posters on another material (millimetres)
INSERT INTO construction_manual VALUES (8192, 'poster', 300, 150, '<poster><page width="300" height="450" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (8193, 'poster', 300, 150, '<poster><page width="300" height="450" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (8194, 'poster', 300, 150, '<poster><page width="300" height="450" bleed="3"/></poster>');
-- greeting cards: the page (millimetres); flat cards are printed on their two sides (simplex)
INSERT INTO construction_manual VALUES (7235, 'card', 300, 150, '<card simplex="false"><page width="105" height="148" bleed="2"/></card>');
INSERT INTO construction_manual VALUES (7236, 'card', 300, 150, '<card simplex="true"><page width="105" height="148" bleed="2"/></card>');
INSERT INTO construction_manual VALUES (9101, 'card', 300, 150, '<card simplex="false"><page width="105" height="148" bleed="2"/></card>');
-- postcards: image side and address side, built like a flat card (millimetres)
INSERT INTO construction_manual VALUES (8838, 'postcard', 300, 150, '<card simplex="true"><page width="148" height="105" bleed="2"/></card>');
-- calendars: the cover and month pages, each built like a poster page (millimetres)
INSERT INTO construction_manual VALUES (9286, 'calendar', 300, 150, '<poster><page width="210" height="297" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (9287, 'calendar', 300, 150, '<poster><page width="297" height="210" bleed="3"/></poster>');
-- advent calendars: the printed front over the doors, built like a poster page (millimetres)
INSERT INTO construction_manual VALUES (7564, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7576, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7723, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7724, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7725, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7789, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7790, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7791, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7792, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
INSERT INTO construction_manual VALUES (7793, 'adventcalendar', 300, 150, '<poster><page width="297" height="420" bleed="3"/></poster>');
-- phone cases: the device's outline comes from the case service; only the print resolutions
INSERT INTO construction_manual VALUES (7324, 'case', 300, 150, NULL);
INSERT INTO construction_manual VALUES (7325, 'case', 300, 150, NULL);
INSERT INTO construction_manual VALUES (7326, 'case', 300, 150, NULL);
INSERT INTO construction_manual VALUES (7327, 'case', 300, 150, NULL);
INSERT INTO construction_manual VALUES (7328, 'case', 300, 150, NULL);
INSERT INTO layout_template VALUES ('a4-1-full', '<template><area kind="image" left="100" top="100" width="1900" height="2770"/></template>');
INSERT INTO layout_filter VALUES ('A4-portrait', 'a4-1-full');
INSERT INTO layout_template VALUES ('a4-1-sepia', '<template><area kind="image" left="100" top="100" width="1900" height="2770" effects="sepiaacv"/></template>');
INSERT INTO layout_filter VALUES ('A4-portrait', 'a4-1-sepia');
INSERT INTO layout_template VALUES ('a4-2-stacked', '<template><area kind="image" left="100" top="100" width="1900" height="1335"/><area kind="image" left="100" top="1535" width="1900" height="1335"/></template>');
INSERT INTO layout_filter VALUES ('A4-portrait', 'a4-2-stacked');
INSERT INTO layout_template VALUES ('a4-4-grid', '<template><area kind="image" left="100" top="100" width="900" height="1335"/><area kind="image" left="1100" top="100" width="900" height="1335"/><area kind="image" left="100" top="1535" width="900" height="1335"/><area kind="image" left="1100" top="1535" width="900" height="1335"/></template>');
INSERT INTO layout_filter VALUES ('A4-portrait', 'a4-4-grid');
INSERT INTO layout_template VALUES ('a4-1-text', '<template><area kind="image" left="100" top="100" width="1900" height="2270"/><area kind="text" left="100" top="2470" width="1900" height="400"/></template>');
INSERT INTO layout_filter VALUES ('A4-portrait', 'a4-1-text');
-- the style templates of the postcard (A6 landscape, 1480 x 1050 tenths of a millimetre): its image side
INSERT INTO layout_template VALUES ('postcard-1-full', '<template><area kind="image" left="50" top="50" width="1380" height="950"/></template>');
INSERT INTO layout_filter VALUES ('Postcard', 'postcard-1-full');
INSERT INTO layout_template VALUES ('postcard-2-side', '<template><area kind="image" left="50" top="50" width="665" height="950"/><area kind="image" left="765" top="50" width="665" height="950"/></template>');
INSERT INTO layout_filter VALUES ('Postcard', 'postcard-2-side');
INSERT INTO layout_template VALUES ('postcard-1-text', '<template><area kind="image" left="50" top="50" width="1380" height="750"/><area kind="text" left="50" top="850" width="1380" height="150"/></template>');
INSERT INTO layout_filter VALUES ('Postcard', 'postcard-1-text');
INSERT INTO font VALUES ('DejaVu Sans', 'DejaVuSans');
INSERT INTO font VALUES ('DejaVu Serif', 'DejaVuSerif');
INSERT INTO font VALUES ('DejaVu Sans Mono', 'DejaVuSansMono');
INSERT INTO font VALUES ('Arial', 'DejaVuSans');
INSERT INTO font VALUES ('Times New Roman', 'DejaVuSerif');
INSERT INTO font VALUES ('Courier New', 'DejaVuSansMono');
