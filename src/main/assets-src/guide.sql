-- Sample guide data shared by every Vini.guidavini<year>.sqlite (build.sh adds the per-year part).
-- Tables and columns are those DBHelper's queries read, laid out as from 2017 on
-- (Z_13WINERIES, Z_10DENOMINATIONS); build.sh renames them for the older guides.
-- Column rules the given SQL relies on: ZPRICE, ZRATING, ZCATEGORY only in ZWINE (unqualified in
-- filter conditions), ZVALUE not in ZWINE, ZPROVINCEINDEX only in ZMUNICIPALITY.

CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US');
INSERT INTO android_metadata VALUES ('en_US');

CREATE TABLE ZREGION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 10, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR, ZTEXT VARCHAR);
CREATE TABLE ZWINEDENOMINATION (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 13, Z_OPT INTEGER DEFAULT 1,
    ZSORTINDEX INTEGER, ZSECTIONINDEX VARCHAR, ZNAME VARCHAR, ZCOMMENT VARCHAR, ZPRINCIPALVARIETIES VARCHAR);
CREATE TABLE Z_10DENOMINATIONS (Z_10REGIONS INTEGER, Z_13DENOMINATIONS INTEGER,
    PRIMARY KEY (Z_10REGIONS, Z_13DENOMINATIONS));
CREATE TABLE ZMUNICIPALITY (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 4, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR, ZPROVINCEINDEX VARCHAR);
CREATE TABLE ZWINERYDETAIL (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 18, Z_OPT INTEGER DEFAULT 1,
    ZADDRESS VARCHAR, ZZIP VARCHAR, ZPHONES VARCHAR, ZEMAILS VARCHAR, ZWEBSITES VARCHAR,
    ZCOMMENT VARCHAR, ZSTRENGTH VARCHAR);
CREATE TABLE ZWINERY (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 17, Z_OPT INTEGER DEFAULT 1,
    ZSORTINDEX INTEGER, ZSECTIONINDEX VARCHAR, ZNAME VARCHAR, ZSHORTNAME VARCHAR, ZREGIONNAME VARCHAR,
    ZSTARS INTEGER, ZWHITESTAR INTEGER, ZDETAIL INTEGER, ZMUNICIPALITY INTEGER);
CREATE TABLE Z_13WINERIES (Z_13DENOMINATIONS1 INTEGER, Z_17WINERIES INTEGER,
    PRIMARY KEY (Z_13DENOMINATIONS1, Z_17WINERIES));
CREATE TABLE ZWINECATEGORY (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 12, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR);
CREATE TABLE ZWINERATING (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 16, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR, ZVALUE INTEGER);
CREATE TABLE ZWINEPRICE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 15, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR, ZSORTINDEX INTEGER);
CREATE TABLE ZWINEYEAR (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 20, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR);
CREATE TABLE ZWINETYPE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 19, Z_OPT INTEGER DEFAULT 1,
    ZNAME VARCHAR);
CREATE TABLE ZWINEDETAIL (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 14, Z_OPT INTEGER DEFAULT 1,
    ZAVERAGEANNUALPRODUCTION INTEGER, ZPRINCIPALVARIETIES VARCHAR, ZCOMMENT VARCHAR);
CREATE TABLE ZWINE (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 11, Z_OPT INTEGER DEFAULT 1,
    ZSORTINDEX INTEGER, ZNAME VARCHAR, ZDENOMINATION INTEGER, ZWINERY INTEGER, ZRATING INTEGER,
    ZCATEGORY INTEGER, ZYEAR INTEGER, ZTYPE INTEGER, ZDETAIL INTEGER, ZPRICE INTEGER,
    ZMINIMUMPRICE INTEGER, ZMAXIMUMPRICE INTEGER, ZVOTE FLOAT,
    ZSPECIALMENTION INTEGER, ZBESTREGIONPURCHASE INTEGER);
CREATE TABLE ZRANKING (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 9, Z_OPT INTEGER DEFAULT 1,
    ZRANKINGID INTEGER, ZNAME VARCHAR, ZDENOMINATION INTEGER, ZREGION INTEGER);
CREATE TABLE Z_9WINES (Z_9RANKINGS INTEGER, Z_11WINES INTEGER, Z_FOK_11WINES INTEGER,
    PRIMARY KEY (Z_9RANKINGS, Z_11WINES));
CREATE TABLE ZGLOSSARY (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 1, Z_OPT INTEGER DEFAULT 1,
    ZSECTIONINDEX VARCHAR, ZNAME VARCHAR, ZDEFINITION VARCHAR);
CREATE TABLE ZKNOWLEDGEELEMENT (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 2, Z_OPT INTEGER DEFAULT 1,
    ZORDERINDEX INTEGER, ZPARENT INTEGER, ZTITLE VARCHAR);
CREATE TABLE ZKNOWLEDGETEXT (Z_PK INTEGER PRIMARY KEY, Z_ENT INTEGER DEFAULT 3, Z_OPT INTEGER DEFAULT 1,
    ZELEMENT INTEGER, ZTEXT VARCHAR, ZIMAGECAPTION VARCHAR, ZIMAGEPATH VARCHAR);

INSERT INTO ZREGION (Z_PK, ZNAME, ZTEXT) VALUES
 (1, 'Piemonte', 'Colline di Langa, Roero e Monferrato: rossi da invecchiamento, bianchi aromatici e bollicine. Nebbiolo e Barbera guidano una regione di piccole cantine di famiglia, dove ogni collina dà al vino un carattere suo.'),
 (2, 'Toscana', 'Dal Chianti alla costa di Bolgheri, il Sangiovese accanto ai vitigni internazionali. Tra colline, boschi e mare convivono tenute storiche e giovani aziende, e accanto ai rossi crescono i vini dolci da appassimento.'),
 (3, 'Valle d''Aosta', 'Piccoli vigneti di montagna e vitigni autoctoni coltivati fino a mille metri. Terrazze strappate alla roccia, cooperative e vignaioli ostinati danno vini freschi e sapidi, in quantità che restano piccole.');

INSERT INTO ZWINEDENOMINATION (Z_PK, ZSORTINDEX, ZSECTIONINDEX, ZNAME, ZCOMMENT, ZPRINCIPALVARIETIES) VALUES
 (1, 1, 'A', 'Alta Langa', 'Spumante metodo classico delle colline piemontesi.', 'Pinot nero, Chardonnay'),
 (2, 2, 'B', 'Barbera d''Asti', 'Rosso di buona acidità, fresco e versatile.', 'Barbera'),
 (3, 3, 'B', 'Barolo', 'Rosso da lungo affinamento delle Langhe.', 'Nebbiolo'),
 (4, 4, 'B', 'Bolgheri', 'Rossi e rosati della costa livornese.', 'Cabernet Sauvignon, Merlot'),
 (5, 5, 'C', 'Chianti Classico', 'Il rosso delle colline tra Firenze e Siena.', 'Sangiovese'),
 (6, 7, 'M', 'Moscato d''Asti', 'Bianco dolce e leggermente frizzante.', 'Moscato bianco'),
 (7, 8, 'V', 'Valle d''Aosta', 'Denominazione regionale con molte sottozone.', 'Petite Arvine, Fumin, Chardonnay'),
 (8, 9, 'V', 'Vin Santo del Chianti', 'Vino dolce da uve appassite.', 'Trebbiano, Malvasia, Sangiovese'),
 (9, 6, 'E', 'Elba Aleatico Passito', 'Rosso dolce da uve appassite dell''isola.', 'Aleatico');

INSERT INTO Z_10DENOMINATIONS (Z_10REGIONS, Z_13DENOMINATIONS) VALUES
 (1, 1), (1, 2), (1, 3), (1, 6), (2, 4), (2, 5), (2, 8), (2, 9), (3, 7);

INSERT INTO ZMUNICIPALITY (Z_PK, ZNAME, ZPROVINCEINDEX) VALUES
 (1, 'Alba', 'CN'), (2, 'Canelli', 'AT'), (3, 'Greve in Chianti', 'FI'),
 (4, 'Castagneto Carducci', 'LI'), (5, 'Aymavilles', 'AO'), (6, 'Barolo', 'CN');

INSERT INTO ZWINERYDETAIL (Z_PK, ZADDRESS, ZZIP, ZPHONES, ZEMAILS, ZWEBSITES, ZCOMMENT, ZSTRENGTH) VALUES
 (1, 'Via dei Venti 12', '12051', '0173 555 0101', 'info@cascinadeiventi.example.org', 'www.cascinadeiventi.example.org',
  'Azienda di famiglia con vigne esposte a sud sulle colline di Alba.', 'Barolo Bricco dei Venti'),
 (2, 'Regione Bassi 4', '14053', '0141 555 0202', 'cantina@poderibassi.example.org', 'www.poderibassi.example.org',
  'Piccola cantina che punta sulla Barbera e sul Moscato.', 'Moscato d''Asti Canelli'),
 (3, 'Località Olmo 8', '50022', '055 555 0303', 'info@tenutadellolmo.example.org', 'www.tenutadellolmo.example.org',
  'Vigne sulle colline del Chianti e un Vin Santo di lunga tradizione.', 'Chianti Classico Riserva'),
 (4, 'Via Bolgherese 20', '57022', '0565 555 0404', 'info@fattoriasanlorenzo.example.org', 'www.fattoriasanlorenzo.example.org',
  'Fattoria sulla costa con vigneti vicino al mare.', 'Bolgheri Le Sabbie'),
 (5, 'Hameau du Mont 3', '11010', '0165 555 0505', 'cave@cavedumont.example.org', 'www.cavedumont.example.org',
  'Vigneti terrazzati ai piedi delle montagne.', 'Valle d''Aosta Chardonnay'),
 (6, 'Via Roma 30', '12060', '0173 555 0606', 'rovere@example.org', NULL,
  'Giovane azienda agricola alle porte del paese.', NULL);

INSERT INTO ZWINERY (Z_PK, ZSORTINDEX, ZSECTIONINDEX, ZNAME, ZSHORTNAME, ZREGIONNAME, ZSTARS, ZWHITESTAR, ZDETAIL, ZMUNICIPALITY) VALUES
 (1, 2, 'C', 'Cascina dei Venti', 'Cascina dei Venti', 'Piemonte', 3, 0, 1, 1),
 (2, 5, 'P', 'Poderi Bassi', 'Poderi Bassi', 'Piemonte', 1, 1, 2, 2),
 (3, 6, 'T', 'Tenuta dell''Olmo', 'Dell''Olmo', 'Toscana', 2, 0, 3, 3),
 (4, 4, 'F', 'Fattoria San Lorenzo', 'San Lorenzo', 'Toscana', 0, 1, 4, 4),
 (5, 3, 'C', 'Cave du Mont', 'Cave du Mont', 'Valle d''Aosta', 1, 0, 5, 5),
 (6, 1, 'A', 'Azienda Agricola Rovere', 'Rovere', 'Piemonte', 0, 0, 6, 6);

INSERT INTO Z_13WINERIES (Z_13DENOMINATIONS1, Z_17WINERIES) VALUES
 (1, 1), (1, 2), (2, 2), (2, 6), (3, 1), (4, 4), (5, 3), (6, 2), (7, 5), (8, 3), (8, 4), (9, 4);

INSERT INTO ZWINECATEGORY (Z_PK, ZNAME) VALUES
 (1, 'Bianco'), (2, 'Rosso'), (3, 'Rosato'), (4, 'Spumante'), (5, 'Spumante Rosato'),
 (6, 'Spumante Rosso'), (7, 'Dolce Bianco'), (8, 'Dolce Rosso'), (9, 'Dolce Rosato');

-- Z_PK follows ZVALUE, so ZWINE.ZRATING DESC lists the best wines first.
INSERT INTO ZWINERATING (Z_PK, ZNAME, ZVALUE) VALUES (1, 'Buono', 3), (2, 'Ottimo', 4), (3, 'Eccellente', 5);

-- A band's Z_PK is its upper bound in euro: the outsider and value-for-money rows show ZWINE.ZPRICE||'€'.
INSERT INTO ZWINEPRICE (Z_PK, ZNAME, ZSORTINDEX) VALUES
 (10, 'Fino a 10 €', 1), (20, 'Da 10 a 20 €', 2), (40, 'Da 20 a 40 €', 3), (60, 'Da 40 a 60 €', 4);

INSERT INTO ZWINEYEAR (Z_PK, ZNAME) VALUES (1, '0'), (2, '2015'), (3, '2016'), (4, '2017'), (5, '2018');

INSERT INTO ZWINETYPE (Z_PK, ZNAME) VALUES (1, 'Fermo'), (2, 'Frizzante'), (3, 'Metodo classico'), (4, 'Passito');

INSERT INTO ZWINEDETAIL (Z_PK, ZAVERAGEANNUALPRODUCTION, ZPRINCIPALVARIETIES, ZCOMMENT) VALUES
 (1, 8000, 'Nebbiolo', 'Naso di rosa e spezie, tannino fitto e lungo finale.'),
 (2, 5000, 'Nebbiolo', 'Frutto rosso maturo e note di tabacco.'),
 (3, 30000, 'Barbera', 'Ciliegia e viola, beva facile e fresca.'),
 (4, 12000, 'Barbera', 'Vivace e fruttato, da bere giovane.'),
 (5, 6000, 'Pinot nero, Chardonnay', 'Bollicina fine, crosta di pane e agrumi.'),
 (6, 4000, 'Pinot nero', 'Piccoli frutti rossi e sorso teso.'),
 (7, 20000, 'Moscato bianco', 'Pesca, salvia e dolcezza misurata.'),
 (8, 15000, 'Sangiovese', 'Viola e amarena, tannino elegante.'),
 (9, 40000, 'Sangiovese', 'Rosso quotidiano, schietto e succoso.'),
 (10, 18000, 'Cabernet Sauvignon, Merlot', 'Macchia mediterranea e frutto scuro.'),
 (11, 9000, 'Merlot, Syrah', 'Fragola e melograno, chiusura sapida.'),
 (12, 1500, 'Sangiovese', 'Fichi secchi, miele e frutta candita.'),
 (13, 2500, 'Trebbiano, Malvasia', 'Albicocca secca e noce.'),
 (14, 7000, 'Petite Arvine', 'Pompelmo e note alpine, sorso salino.'),
 (15, 6000, 'Fumin', 'Pepe e frutti di bosco.'),
 (16, NULL, 'Chardonnay', 'Burro fresco e fiori bianchi, grande struttura.'),
 (17, 3000, 'Aleatico', 'Rosa appassita e confettura di more.');

-- Wine 4 has year '0' (no vintage); wine 9 has no name (the denomination stands in).
INSERT INTO ZWINE (Z_PK, ZSORTINDEX, ZNAME, ZDENOMINATION, ZWINERY, ZRATING, ZCATEGORY, ZYEAR, ZTYPE, ZDETAIL, ZPRICE,
                   ZMINIMUMPRICE, ZMAXIMUMPRICE, ZVOTE, ZSPECIALMENTION, ZBESTREGIONPURCHASE) VALUES
 (1, 5, 'Bricco dei Venti', 3, 1, 3, 2, 2, 1, 1, 60, 45, 55, 5.0, 0, 0),
 (2, 6, 'Vigna Vecchia', 3, 1, 2, 2, 3, 1, 2, 40, 30, 38, 4.5, 0, 0),
 (3, 3, 'Superiore', 2, 2, 1, 2, 4, 1, 3, 10, 8, 10, 3.5, 0, 1),
 (4, 4, 'Vivace', 2, 6, 1, 6, 1, 2, 4, 10, 6, 9, 3.0, 1, 0),
 (5, 1, 'Cuvée Brut', 1, 1, 2, 4, 2, 3, 5, 40, 22, 28, 4.5, 0, 0),
 (6, 2, 'Rosé Pas Dosé', 1, 2, 1, 5, 3, 3, 6, 20, 16, 20, 4.0, 1, 0),
 (7, 12, 'Canelli', 6, 2, 2, 7, 5, 2, 7, 20, 9, 12, 4.0, 0, 1),
 (8, 10, 'Riserva', 5, 3, 3, 2, 2, 1, 8, 40, 25, 32, 5.0, 0, 0),
 (9, 9, NULL, 5, 3, 1, 2, 4, 1, 9, 20, 13, 16, 3.5, 0, 1),
 (10, 8, 'Le Sabbie', 4, 4, 2, 2, 3, 1, 10, 40, 28, 35, 4.5, 0, 0),
 (11, 7, 'Rosato di Costa', 4, 4, 1, 3, 5, 1, 11, 20, 12, 14, 3.5, 1, 0),
 (12, 17, 'Occhio di Pernice', 8, 3, 3, 9, 2, 4, 12, 60, 42, 50, 5.0, 0, 0),
 (13, 16, 'Caratello', 8, 4, 2, 7, 2, 4, 13, 40, 30, 36, 4.0, 0, 0),
 (14, 14, 'Petite Arvine', 7, 5, 2, 1, 4, 1, 14, 20, 15, 19, 4.5, 1, 0),
 (15, 15, 'Fumin', 7, 5, 1, 2, 3, 1, 15, 20, 14, 18, 3.5, 0, 1),
 (16, 13, 'Chardonnay', 7, 5, 3, 1, 3, 1, 16, 40, 24, 30, 5.0, 0, 0),
 (17, 11, 'Isola Rossa', 9, 4, 2, 8, 2, 4, 17, 40, 26, 32, 4.0, 0, 0);

-- Rankings. ZRANKINGID stays NULL here: build.sh gives each year its ids and drops the rest.
-- 1..4: the 2017/2018 menu (buy, drink, keep, taste); 5..10: the 2019-2021 menu (red, white,
-- sparkling, rosé, dessert, below 15 euro); 11..15: denomination rankings of a region and 16 the
-- region's "Mix" ranking (2017/2018). Z_FOK_11WINES is the order inside a ranking.
INSERT INTO ZRANKING (Z_PK, ZNAME, ZDENOMINATION, ZREGION) VALUES
 (1, 'Da comprare', NULL, NULL), (2, 'Da bere subito', NULL, NULL), (3, 'Da conservare', NULL, NULL),
 (4, 'Da riassaggiare', NULL, NULL), (5, 'I migliori rossi', NULL, NULL), (6, 'I migliori bianchi', NULL, NULL),
 (7, 'Le migliori bollicine', NULL, NULL), (8, 'I migliori rosati', NULL, NULL), (9, 'I migliori dolci', NULL, NULL),
 (10, 'Sotto i 15 euro', NULL, NULL),
 (11, 'Barolo', 3, 1), (12, 'Alta Langa', 1, 1), (13, 'Chianti Classico', 5, 2), (14, 'Bolgheri', 4, 2),
 (15, 'Valle d''Aosta', 7, 3), (16, 'Mix Piemonte', NULL, 1);

INSERT INTO Z_9WINES (Z_9RANKINGS, Z_11WINES, Z_FOK_11WINES) VALUES
 (1, 7, 1), (1, 3, 2), (1, 15, 3), (1, 9, 4),
 (2, 6, 1), (2, 11, 2), (2, 14, 3), (2, 4, 4),
 (3, 1, 1), (3, 8, 2), (3, 10, 3), (3, 12, 4),
 (4, 2, 1), (4, 5, 2), (4, 13, 3), (4, 17, 4),
 (5, 10, 1), (5, 1, 2), (5, 8, 3), (5, 2, 4), (5, 3, 5),
 (6, 14, 1), (6, 16, 2),
 (7, 6, 1), (7, 5, 2), (7, 4, 3),
 (8, 11, 1), (8, 6, 2),
 (9, 7, 1), (9, 13, 2), (9, 17, 3), (9, 12, 4),
 (10, 4, 1), (10, 3, 2), (10, 7, 3), (10, 11, 4),
 (11, 2, 1), (11, 1, 2),
 (12, 5, 1), (12, 6, 2),
 (13, 8, 1), (13, 9, 2),
 (14, 10, 1), (14, 11, 2),
 (15, 16, 1), (15, 14, 2), (15, 15, 3),
 (16, 3, 1), (16, 7, 2), (16, 4, 3);

INSERT INTO ZGLOSSARY (Z_PK, ZSECTIONINDEX, ZNAME, ZDEFINITION) VALUES
 (1, 'A', 'Abboccato', 'Vino con un leggero residuo zuccherino, appena percepibile.'),
 (2, 'A', 'Acidità', 'Sensazione di freschezza data dagli acidi del vino.'),
 (3, 'B', 'Barrique', 'Piccola botte di rovere da circa 225 litri.'),
 (4, 'C', 'Cru', 'Vigneto o parcella di qualità riconosciuta.'),
 (5, 'P', 'Perlage', 'Le bollicine di uno spumante: finezza e persistenza.'),
 (6, 'T', 'Tannino', 'Sostanza della buccia e del legno che dà sensazione di asciuttezza.');

INSERT INTO ZKNOWLEDGEELEMENT (Z_PK, ZORDERINDEX, ZPARENT, ZTITLE) VALUES
 (1, 1, NULL, 'Il vino in tavola'),
 (2, 2, NULL, 'Vitigni italiani'),
 (3, 1, 1, 'Temperatura di servizio'),
 (4, 2, 1, 'Abbinamenti'),
 (5, 1, 2, 'Nebbiolo'),
 (6, 2, 2, 'Sangiovese');

INSERT INTO ZKNOWLEDGETEXT (Z_PK, ZELEMENT, ZTEXT, ZIMAGECAPTION, ZIMAGEPATH) VALUES
 (1, 1, 'Come servire il vino e con quali piatti.', NULL, NULL),
 (2, 2, 'Alcuni vitigni tipici delle regioni italiane.', NULL, NULL),
 (3, 3, 'I bianchi si servono freschi, intorno ai 10 gradi; i rossi strutturati a 16-18 gradi.',
  'Il termometro da vino', 'extra_temperatura.png'),
 (4, 4, 'Piatti delicati con vini leggeri, piatti intensi con vini di corpo.', NULL, NULL),
 (5, 5, 'Vitigno a maturazione tardiva, base dei grandi rossi piemontesi.', 'Grappolo di Nebbiolo', 'extra_nebbiolo.png'),
 (6, 6, 'Il vitigno rosso più diffuso in Italia, cuore dei vini toscani.', NULL, NULL);
