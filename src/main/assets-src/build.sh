#!/bin/sh
# Builds src/main/assets/Vini.guidavini<year>.sqlite and the intro/info/legend/faq pages of each
# guide from guide.sql plus the few per-year lines below. Needs sqlite3. Run from anywhere.
set -e
here=$(cd "$(dirname "$0")" && pwd)
out="$here/../assets"

# Per-year SQL: ranking ids ("Z_PK=ZRANKINGID" as in AllWinesInRankingFragment's enums) and, before
# 2017, the old link table names.
year_sql() {
    case $1 in
    2016) ids=""
        cat <<'EOF'
ALTER TABLE Z_10DENOMINATIONS RENAME COLUMN Z_10REGIONS TO Z_9REGIONS;
ALTER TABLE Z_10DENOMINATIONS RENAME COLUMN Z_13DENOMINATIONS TO Z_12DENOMINATIONS;
ALTER TABLE Z_10DENOMINATIONS RENAME TO Z_9DENOMINATIONS;
ALTER TABLE Z_13WINERIES RENAME COLUMN Z_13DENOMINATIONS1 TO Z_12DENOMINATIONS1;
ALTER TABLE Z_13WINERIES RENAME COLUMN Z_17WINERIES TO Z_16WINERIES;
ALTER TABLE Z_13WINERIES RENAME TO Z_12WINERIES;
EOF
        ;;
    2017) ids="1=359 2=357 3=358" ;;
    2018) ids="1=2384 2=2385 3=2383 4=2382" ;;
    2019) ids="5=2934 6=2933 7=2935 8=2936 9=2937" ;;
    2020) ids="5=2976 6=2975 7=2974 8=2978 9=2977 10=2979" ;;
    2021) ids="5=3588 6=3586 7=3585 8=3590 9=3589 10=3587" ;;
    esac
    for p in $ids; do
        echo "UPDATE ZRANKING SET ZRANKINGID = ${p#*=} WHERE Z_PK = ${p%=*};"
    done
    # Region rankings (denominations and "Mix") only in 2017 and 2018, ids 111..116.
    case $1 in 2017|2018) echo "UPDATE ZRANKING SET ZRANKINGID = 100 + Z_PK WHERE Z_PK > 10;" ;; esac
    cat <<'EOF'
DELETE FROM Z_9WINES WHERE Z_9RANKINGS IN (SELECT Z_PK FROM ZRANKING WHERE ZRANKINGID IS NULL);
DELETE FROM ZRANKING WHERE ZRANKINGID IS NULL;
PRAGMA user_version = 1;
EOF
}

page() {
    cat <<EOF
<!DOCTYPE html>
<html lang="it"><head><meta charset="utf-8"><meta name="viewport" content="width=device-width">
<title>$1</title></head>
<body style="font-family:sans-serif">
<h1>$1</h1>
$2
</body></html>
EOF
}

for year in 2016 2017 2018 2019 2020 2021; do
    id="guidavini$year"
    db="$out/Vini.$id.sqlite"
    rm -f "$db"
    { echo "PRAGMA page_size = 1024;"; cat "$here/guide.sql"; year_sql "$year"; echo "VACUUM;"; } | sqlite3 -bail "$db"

    page "Guida Vini $year" "<p>Benvenuti nella Guida Vini $year: cantine, denominazioni e vini di tre regioni italiane.</p>
<p>Dal menu si aprono le regioni, le cantine, il glossario e gli approfondimenti.</p>" > "$out/intro.$id.html"
    page "Informazioni" "<p>Guida Vini $year, edizione digitale.</p>
<p>I dati della guida sono consultabili anche senza connessione.</p>" > "$out/info.$id.html"
    page "Legenda" "<p><b>Bottiglie</b>: il giudizio sul vino, da una a cinque.</p>
<p><b>Stelle</b>: il valore della cantina, da una a tre; la stella bianca segnala una cantina da scoprire.</p>
<p>Per saperne di più: <a href=\"https://www.example.org/\">www.example.org</a></p>" > "$out/legend.$id.html"
    page "Domande frequenti" "<p><b>Come cerco un vino?</b><br>Scrivi il nome del vino, della cantina o della denominazione nella ricerca delle regioni.</p>
<p><b>Come salvo un vino?</b><br>Apri il vino e tocca il cuore in alto.</p>" > "$out/faq.$id.html"
done
