-- Phonics course part of the user database asset userdata.sqlite.mp3 (the vocabulary course adds its
-- own part). Phonics subgroups and practice numbers are 1000 and above.
-- Tables both courses use:
CREATE TABLE IF NOT EXISTS SubGroupMemorizeStatus (ID INTEGER DEFAULT 0, SUBGROUP INTEGER, KNOW INTEGER, DONTKNOW INTEGER);
CREATE TABLE IF NOT EXISTS KnowPractice (ID INTEGER DEFAULT 0, SUBGROUP INTEGER, PRACTICE_NUMBER INTEGER, MAINCATEGORY INTEGER DEFAULT 0);
CREATE TABLE IF NOT EXISTS DontKnowPractice (ID INTEGER DEFAULT 0, SUBGROUP INTEGER, PRACTICE_NUMBER INTEGER, MAINCATEGORY INTEGER DEFAULT 0);
-- The bookmark table: the vocabulary course names the same table, so it holds the columns of both.
CREATE TABLE IF NOT EXISTS Table9999_99_99_99_99_99 ("WORD" NVARCHAR2(50), "TRANSLATION" NVARCHAR2(100), "CREATE_TIME" NVARCHAR2(50) DEFAULT (('')), "SOURCE" INTEGER DEFAULT (0), "WORD_NUMBER" INTEGER DEFAULT (0), PRIMARYKEY TEXT, KANA TEXT, ID TEXT, KANA_TYPE INTEGER, SUB_SOUND_TYPE INTEGER);
BEGIN;
-- Every exercise group starts with all its practices unknown. The practice tables start empty: the
-- vocabulary course counts all their rows as its own.
INSERT INTO SubGroupMemorizeStatus VALUES (101, 10101, 0, 3), (101, 10102, 0, 3), (105, 10501, 0, 2), (105, 10502, 0, 2), (105, 10503, 0, 2), (105, 10504, 0, 2);
COMMIT;
