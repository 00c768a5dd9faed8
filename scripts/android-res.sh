#!/bin/sh
# Called by Maven (exec-maven-plugin, generate-sources) with: <basedir> <build dir>.
# 0. links src/main/java into target/generated-sources/main, less the files named in
#    excluded-sources.txt (the build's list of source files left out);
# 1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}
#    and puts its classes.jar (+ libs/*.jar) on the class path by extracting them into
#    target/classes (runtime AARs) or target/test-classes (test-only AARs);
# 2. runs Debian's aapt (v1) over src/main/res + every AAR's res/ -> R.java for the app and
#    every library package, and target/resources.ap_;
# 3. builds assets/lidwa.db from src/main/db/lidwa.sql (python3's sqlite3) plus placeholder hadiths;
# 4. writes com/android/tools/test_config.properties for Robolectric (binary resources mode).
set -eu
BASE=$1
T=$2
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
X=$T/aar-x
R=$T/generated-sources/r
SRC=$T/generated-sources/main
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install android-framework-res" >&2; exit 1; }
rm -rf "$X" "$R" "$SRC"
mkdir -p "$X" "$R" "$SRC" "$T/classes" "$T/test-classes/com/android/tools"

# 0. the compiled sources
sed -e 's/#.*//' -e 's/[[:space:]]*$//' "$BASE/excluded-sources.txt" | grep -v '^$' | sort -u > "$T/excluded.lst"
(cd "$BASE/src/main/java" && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./||' | sort) > "$T/all.lst"
comm -23 "$T/all.lst" "$T/excluded.lst" | while read -r f; do
  mkdir -p "$SRC/$(dirname "$f")"
  ln -s "$BASE/src/main/java/$f" "$SRC/$f"
done

unpack() { # $1 = aar, $2 = where its classes go
  d=$X/$(basename "$1" .aar)
  mkdir -p "$d"
  unzip -qo "$1" -d "$d"
  # aapt v1 dialect: <id name=..> -> <item type="id" ..>; no format= on redeclared android: attrs
  if [ -d "$d/res" ]; then
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's/<id name=/<item type="id" name=/g' -e 's/<\/id>/<\/item>/g' \
      -e 's/<attr format="[^"]*" name="android:/<attr name="android:/g' {} +
    # aapt2 lets @id/x refer to an id declared further down; aapt v1 needs @+id/x
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
  fi
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

SARGS=""
PKGS=""
for aar in "$T"/aar/main/*.aar; do
  [ -f "$aar" ] || continue
  unpack "$aar" "$T/classes"
  d=$X/$(basename "$aar" .aar)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    SARGS="$SARGS -S $d/res"
  fi
  if [ -s "$d/R.txt" ] || [ -d "$d/res" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && PKGS="$PKGS${PKGS:+:}$pkg"
  fi
done
for aar in "$T"/aar/test/*.aar; do
  [ -f "$aar" ] || continue
  [ -f "$T/aar/main/$(basename "$aar")" ] && continue
  unpack "$aar" "$T/test-classes"
done

# assets: src/main/assets plus the content database built from its SQL script
A=$T/assets
rm -rf "$A"
mkdir -p "$A"
[ -d "$BASE/src/main/assets" ] && cp -R "$BASE/src/main/assets/." "$A/"
python3 - "$BASE/src/main/db/lidwa.sql" "$A/lidwa.db" <<'PY'
import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
db.executescript(open(sys.argv[1], encoding="utf-8").read())
# Placeholders after each book's sample hadiths, so that the nine books hold the 62169 hadiths a full
# install has (OpenDbSuccess18Callback); each one only says that its text is not in the sample data.
books = db.execute("select imam, max(NoHdt) from had_agregat group by imam order by min(rowid)").fetchall()
text = ("نص هذا الحديث ليس في بيانات العينة.", "Teks hadits ini tidak ada dalam data sampel.",
        "The text of this hadith is not in the sample data.")
for i, (imam, last) in enumerate(books):
    size = 62169 // len(books) + (i < 62169 % len(books))
    db.executemany("insert into had_agregat values (?, ?, ?, ?, ?, ?)",
                   ((imam, n, text[0], text[1], text[0], text[2]) for n in range(last + 1, size + 1)))
db.commit()
PY
ASSETS="-A $A"

# app res first: with several -S the left-most wins; libraries become auto-added overlays.
# shellcheck disable=SC2086
aapt package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FW" \
  -S "$BASE/src/main/res" $SARGS $ASSETS \
  ${PKGS:+--extra-packages "$PKGS"} \
  -J "$R" -F "$T/resources.ap_"

# Robolectric >= 4.x reads this from the test class path (DefaultManifestFactory)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -n 1)
PROPS
